/*
 * Renders a read-only field that opens a dropdown for picking a banquet tier, with the chosen key
 * and the open flag both held in caller-owned MutableState. The field shows the current key's
 * label, and picking an item writes the key back and clears the flag. It must run inside an
 * ExposedDropdownMenuBox scope.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import tech.brarerix.merchant.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ComboTierDropdownChrome(
    banquetTier: MutableState<String>,
    tierMenuExpanded: MutableState<Boolean>,
) {
    // The empty onValueChange plus readOnly means the text only changes when a menu item writes
    // banquetTier.
    OutlinedTextField(
        value = tierLabel(banquetTier.value),
        onValueChange = { },
        label = { Text(stringResource(R.string.menu_banquet_tier)) },
        readOnly = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = tierMenuExpanded.value) },
        modifier = Modifier
            .menuAnchor()
            .fillMaxWidth(),
    )
    // Reading .value here subscribes this composition, so a dismiss or a pick that clears the flag
    // recomposes and hides the menu.
    val tierMenuExpandedLocal = tierMenuExpanded.value
    // Dismissing only clears the flag; the selected tier stays as it was.
    ExposedDropdownMenu(
        expanded = tierMenuExpandedLocal,
        onDismissRequest = { tierMenuExpanded.value = false },
    ) {
        TierDropdownItems(
            banquetTier = banquetTier,
            tierMenuExpanded = tierMenuExpanded,
        )
    }
}

// Maps the stored tier key to its display label; unknown keys show as uncategorized.
@Composable
private fun tierLabel(banquetTier: String): String {
    // For example, "main_table" gives the main label, while both "" and any unlisted key such as
    // "banquet" fall to else and show the same label.
    return when (banquetTier) {
        "vip_table" -> stringResource(R.string.menu_tier_vip)
        "main_table" -> stringResource(R.string.menu_tier_main)
        "guest_table" -> stringResource(R.string.menu_tier_guest)
        else -> stringResource(R.string.menu_uncategorized)
    }
}

// One entry per tier key that tierLabel knows; "" picks uncategorized. Picking closes the menu.
@Composable
private fun TierDropdownItems(banquetTier: MutableState<String>, tierMenuExpanded: MutableState<Boolean>) {
    // This list order is the on-screen order, with the empty key last.
    listOf("vip_table", "main_table", "guest_table", "").forEach { key ->
        DropdownMenuItem(
            text = { Text(tierLabel(key)) },
            onClick = {
                banquetTier.value = key
                tierMenuExpanded.value = false
            },
        )
    }
}

package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import tech.brarerix.merchant.R

@Composable
internal fun ExposedDropdownMenuBoxScope.ComboTierDropdownChrome(
    banquetTier: MutableState<String>,
    tierMenuExpanded: MutableState<Boolean>,
) {
    OutlinedTextField(
        value = tierLabel(banquetTier.value),
        onValueChange = { },
        label = { Text(stringResource(R.string.menu_combo_menu_tier_label)) },
        readOnly = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = tierMenuExpanded.value) },
        modifier = Modifier
            .menuAnchor()
            .fillMaxWidth(),
    )
    val tierMenuExpandedLocal = tierMenuExpanded.value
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
    return when (banquetTier) {
        "vip_table" -> stringResource(R.string.menu_tier_vip)
        "main_table" -> stringResource(R.string.menu_tier_main)
        "guest_table" -> stringResource(R.string.menu_tier_guest)
        else -> stringResource(R.string.menu_uncategorized)
    }
}

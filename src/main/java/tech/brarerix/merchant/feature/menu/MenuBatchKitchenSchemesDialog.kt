/*
 * Shows a dialog that applies kitchen print schemes to a batch of menu items in one request. On
 * first composition it loads the schemes once and keeps every one not marked inactive. The user
 * picks a mode and switches schemes on or off, which builds a set of scheme ids. Saving sends the
 * item ids, chosen scheme ids and mode in one call. It then calls onSaved on success or shows an
 * error message on failure, and it never closes itself.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.KitchenPrintSchemeRecord
import tech.brarerix.merchant.core.models.MenuItemBatchSchemesBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuBatchKitchenSchemesDialog(
    api: MerchantConsoleApi,
    itemIds: List<Int>,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    // Stays empty when the fetch throws, because the failure falls back to an empty list, so the
    // dialog then shows its no-schemes message instead of an error.
    var schemes by remember { mutableStateOf<List<KitchenPrintSchemeRecord>>(emptyList()) }
    // A set of scheme ids, so switching the same scheme on twice cannot add a duplicate id to the
    // request.
    var selected by remember { mutableStateOf(setOf<Int>()) }
    // Holds the raw string sent to the server; only "set", "add" and "remove" can be chosen from
    // the menu below.
    var mode by remember { mutableStateOf("set") }
    var modeMenu by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the schemes load once per time the dialog enters composition and do not
    // reload on recomposition.
    LaunchedEffect(Unit) {
        // Comparing with false keeps schemes whose isActive is null as well as true, and drops
        // only those explicitly inactive.
        schemes = runCatching { api.kitchenPrintSchemes() }.getOrDefault(emptyList())
            .filter { it.isActive != false }
    }
    // Any mode other than "add" or "remove", including the default "set", shows the replace label.
    val modeLabel = when (mode) {
        "add" -> "追加以下方案"
        "remove" -> "移除以下方案"
        else -> "覆盖为以下方案"
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("批量设置厨打方案") },
        text = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 480.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text("将为 ${itemIds.size} 个菜品批量设置厨打方案")
                ExposedDropdownMenuBox(
                    expanded = modeMenu,
                    onExpandedChange = { modeMenu = it },
                ) {
                    // Read-only and ignoring edits, this field only displays the current mode and
                    // anchors the dropdown.
                    OutlinedTextField(
                        value = modeLabel,
                        onValueChange = {},
                        label = { Text("操作模式") },
                        readOnly = true,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = modeMenu) },
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                    )
                    ExposedDropdownMenu(expanded = modeMenu, onDismissRequest = { modeMenu = false }) {
                        listOf(
                            "set" to "覆盖为以下方案",
                            "add" to "追加以下方案",
                            "remove" to "移除以下方案",
                        ).forEach { (value, label) ->
                            DropdownMenuItem(text = { Text(label) }, onClick = {
                                mode = value
                                modeMenu = false
                            })
                        }
                    }
                }
                // Each switch's state is derived from membership in selected, so the set is the
                // only record of choices.
                if (schemes.isEmpty()) Text("暂无可用厨打方案") else schemes.forEach { scheme ->
                    val checked = scheme.id in selected
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(scheme.name, modifier = Modifier.weight(1f))
                        Switch(
                            checked = checked,
                            onCheckedChange = { enabled ->
                                selected = if (enabled) selected + scheme.id else selected - scheme.id
                            },
                        )
                    }
                }
                // Shows the message from the most recent failed save.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    saving = true
                    scope.launch {
                        // Clears the previous error so a retry does not keep showing an old
                        // failure.
                        error = null
                        // Save is enabled only while not saving, with at least one item, and with
                        // a selection unless the mode is "remove". This lets a remove request go
                        // out with an empty scheme list.
                        runCatching { api.batchMenuItemKitchenSchemes(MenuItemBatchSchemesBody(itemIds, selected.toList(), mode)) }
                            .onSuccess { onSaved() }
                            .onFailure { error = it.message ?: "批量设置失败" }
                        // Runs after both outcomes, so a failed save re-enables the button for a
                        // retry; on success it runs after onSaved returns.
                        saving = false
                    }
                },
                enabled = !saving && itemIds.isNotEmpty() && (mode == "remove" || selected.isNotEmpty()),
            ) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

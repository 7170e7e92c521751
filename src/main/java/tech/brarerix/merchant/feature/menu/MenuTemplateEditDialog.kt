/*
 * Shows a dialog that creates, edits or deletes a menu template through MerchantConsoleApi, then
 * calls onSaved so the caller can reload. Name, description, the active switch and a list of entry
 * drafts live in remembered Compose state. Each draft holds a refKey string, "item:<id>" or
 * "combo:<id>", picked from options built from menuItems and combos. On save, the drafts are
 * parsed back into MenuTemplateEntryBody rows and sent in a create or update request, depending on
 * whether template is null. The saving flag blocks a second save or delete while a request is
 * running.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.models.MenuTemplateEntryBody
import tech.brarerix.merchant.core.models.MenuTemplateRecord
import tech.brarerix.merchant.core.models.MenuTemplateUpsertBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuTemplateEditDialog(
    api: MerchantConsoleApi,
    template: MenuTemplateRecord?,
    menuItems: List<MenuItemRecord>,
    combos: List<MenuComboRecord>,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf(template?.name ?: "") }
    var description by remember { mutableStateOf(template?.description ?: "") }
    // The switch starts on for a new template and for one whose isActive is null, and starts off
    // only when isActive is explicitly false.
    var active by remember { mutableStateOf(template?.isActive != false) }
    // These drafts are seeded only on first composition. A template with no entries still gets one
    // draft built with no arguments, so there is always at least one picker to fill in.
    val entries = remember {
        mutableStateListOf<TemplateEntryDraft>().apply {
            val rows = template?.entries.orEmpty()
            if (rows.isEmpty()) {
                add(TemplateEntryDraft())
            } else {
                rows.forEach { e ->
                    val ref = when {
                        // A combo row whose menuComboId is null falls through to the item check,
                        // and a row with neither id gets an empty key that matches no option.
                        e.entryType == "combo" && e.menuComboId != null -> "combo:${e.menuComboId}"
                        e.menuItemId != null -> "item:${e.menuItemId}"
                        else -> ""
                    }
                    add(TemplateEntryDraft(refKey = ref))
                }
            }
        }
    }
    // This list is rebuilt on every recomposition, and its keys use the same "item:"/"combo:"
    // format as the seeded drafts, so a saved entry shows its name. A combo and an item with the
    // same id stay distinct because of the prefix.
    val refOptions = buildList {
        menuItems.forEach { mi -> add("item:${mi.id}" to mi.name) }
        combos.forEach { cb -> add("combo:${cb.id}" to "${cb.name}（套餐）") }
    }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = !saving && name.isNotBlank(),
                onClick = {
                    saving = true
                    scope.launch {
                        error = null
                        // A draft whose key has no known prefix or a non-numeric id is dropped.
                        // sortOrder still takes the draft's position in the full list, so gaps can
                        // appear: drafts [blank, "item:3", "combo:9"] give item 3 with sortOrder 1
                        // and combo 9 with sortOrder 2.
                        val built = entries.mapIndexedNotNull { idx, draft ->
                            when {
                                draft.refKey.startsWith("combo:") -> {
                                    val id = draft.refKey.removePrefix("combo:").toIntOrNull() ?: return@mapIndexedNotNull null
                                    MenuTemplateEntryBody(entryType = "combo", menuComboId = id, sortOrder = idx)
                                }
                                draft.refKey.startsWith("item:") -> {
                                    val id = draft.refKey.removePrefix("item:").toIntOrNull() ?: return@mapIndexedNotNull null
                                    MenuTemplateEntryBody(entryType = "item", menuItemId = id, sortOrder = idx)
                                }
                                else -> null
                            }
                        }
                        // Both requests send isActive, so the switch takes effect when creating and
                        // when editing a template.
                        runCatching {
                            // A null template means create; otherwise the existing template's id
                            // picks the record to update.
                            if (template == null) {
                                api.createMenuTemplate(
                                    MenuTemplateUpsertBody(
                                        name = name.trim(),
                                        description = description.trim().ifBlank { null },
                                        isActive = active,
                                        entries = built,
                                    )
                                )
                            } else {
                                api.updateMenuTemplate(
                                    template.id,
                                    MenuTemplateUpsertBody(
                                        name = name.trim(),
                                        description = description.trim().ifBlank { null },
                                        isActive = active,
                                        entries = built,
                                    )
                                )
                            }
                        }.onSuccess { onSaved() }
                            .onFailure { error = it.message }
                        // The flag is cleared after both success and failure, so the buttons
                        // re-enable. On failure the dialog stays open with the message shown at
                        // the bottom.
                        saving = false
                    }
                }
            ) { Text("保存") }
        },
        dismissButton = {
            Row {
                // An existing template can be deleted here; the caller reloads as after a save.
                if (template != null) {
                    TextButton(
                        enabled = !saving,
                        onClick = {
                            saving = true
                            scope.launch {
                                // Delete sends no form data and reports through the same onSaved
                                // and error paths as a save.
                                runCatching { api.deleteMenuTemplate(template.id) }
                                    .onSuccess { onSaved() }
                                    .onFailure { error = it.message }
                                saving = false
                            }
                        },
                    ) { Text("删除") }
                }
                // Cancel stays enabled even while saving, so the dialog can be dismissed while a
                // request is still running.
                TextButton(onClick = onDismiss) { Text("取消") }
            }
        },
        title = { Text(if (template == null) "新建菜单模板" else "编辑菜单模板") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 480.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("名称") }
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("描述") }
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("启用")
                    Switch(checked = active, onCheckedChange = { active = it })
                }
                Text(
                    "绑预约类型后，订单预点仅显示模板内条目",
                    style = MaterialTheme.typography.bodySmall
                )
                // The expanded state is keyed on the draft's refKey, so picking a new option
                // resets it. Two drafts with the same key in the same position order are matched
                // by call order.
                entries.forEachIndexed { index, draft ->
                    var expanded by remember(draft.refKey) { mutableStateOf(false) }
                    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
                        // The field shows the label of the matching option, or nothing when the
                        // key matches none of them (for example, an unset draft or an item missing
                        // from menuItems).
                        OutlinedTextField(
                            value = refOptions.firstOrNull { it.first == draft.refKey }?.second ?: "",
                            onValueChange = {},
                            readOnly = true,
                            label = { Text("条目") },
                            modifier = Modifier.menuAnchor().fillMaxWidth(),
                        )
                        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                            refOptions.forEach { (key, label) ->
                                DropdownMenuItem(
                                    text = { Text(label) },
                                    onClick = {
                                        entries[index] = TemplateEntryDraft(refKey = key)
                                        expanded = false
                                    }
                                )
                            }
                        }
                    }
                }
                // New drafts are appended at the end, so their sortOrder follows every existing
                // row. Drafts are never removed here; an unset one is simply skipped when saving.
                TextButton(onClick = { entries.add(TemplateEntryDraft()) }) { Text("添加条目") }
                // The message comes from the failed request's exception and is cleared at the
                // start of the next save attempt.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}

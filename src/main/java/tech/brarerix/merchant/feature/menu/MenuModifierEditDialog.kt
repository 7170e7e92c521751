package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MenuModifierGroupRecord
import tech.brarerix.merchant.core.models.MenuModifierGroupUpsertBody
import tech.brarerix.merchant.core.models.MenuModifierOptionBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Creates a modifier group when group is null and edits or deletes it otherwise: name, how many
 * options a guest may pick, required and active flags, and the options with their extra price.
 * onSaved runs after a successful save or delete.
 */
@Composable
internal fun MenuModifierEditDialog(
    api: MerchantConsoleApi,
    group: MenuModifierGroupRecord?,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf(group?.name.orEmpty()) }
    var maxSelect by remember { mutableStateOf((group?.maxSelect ?: 1).toString()) }
    var required by remember { mutableStateOf(group?.isRequired == true) }
    var active by remember { mutableStateOf(group?.isActive != false) }
    // One blank row for a new group, so the form always shows an option to fill in.
    val options = remember {
        mutableStateListOf<ModifierOptDraft>().apply {
            group?.options.orEmpty().forEach { add(ModifierOptDraft(it.id, it.name, it.priceDelta ?: "0")) }
            if (isEmpty()) add(ModifierOptDraft())
        }
    }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (group == null) "新增规格组" else "编辑规格组") },
        confirmButton = {
            TextButton(
                enabled = !saving && name.isNotBlank(),
                onClick = {
                    saving = true
                    error = null
                    // Rows without a name are left out; a blank price counts as no extra charge.
                    val body = MenuModifierGroupUpsertBody(
                        name = name.trim(),
                        maxSelect = maxSelect.toIntOrNull()?.coerceAtLeast(1) ?: 1,
                        isRequired = required,
                        isActive = active,
                        modifierOptions = options.filter { it.name.isNotBlank() }.map {
                            MenuModifierOptionBody(it.id, it.name.trim(), it.price.trim().ifBlank { "0" })
                        },
                    )
                    scope.launch {
                        runCatching {
                            if (group == null) api.createMenuModifierGroup(body) else api.updateMenuModifierGroup(group.id, body)
                        }.onSuccess { onSaved() }
                            .onFailure { error = it.message ?: "保存失败" }
                        saving = false
                    }
                },
            ) { Text(stringResource(R.string.common_save)) }
        },
        dismissButton = {
            Row {
                if (group != null) {
                    TextButton(
                        enabled = !saving,
                        onClick = {
                            saving = true
                            scope.launch {
                                runCatching { api.deleteMenuModifierGroup(group.id) }
                                    .onSuccess { onSaved() }
                                    .onFailure { error = it.message ?: "删除失败" }
                                saving = false
                            }
                        },
                    ) { Text(stringResource(R.string.common_delete)) }
                }
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) }
            }
        },
        text = {
            Column(
                Modifier.fillMaxWidth().heightIn(max = 480.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("规格组名称") })
                OutlinedTextField(
                    maxSelect,
                    { maxSelect = it.filter(Char::isDigit) },
                    Modifier.fillMaxWidth(),
                    label = { Text("最多可选") },
                )
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text("必选")
                    Switch(checked = required, onCheckedChange = { required = it })
                }
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text(stringResource(R.string.common_active))
                    Switch(checked = active, onCheckedChange = { active = it })
                }
                Text("选项", style = MaterialTheme.typography.titleSmall)
                options.forEachIndexed { index, option ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            option.name,
                            { options[index] = option.copy(name = it) },
                            Modifier.weight(1f),
                            label = { Text("选项名称") },
                        )
                        OutlinedTextField(
                            option.price,
                            { options[index] = option.copy(price = it) },
                            Modifier.weight(0.6f),
                            label = { Text("加价") },
                        )
                        if (options.size > 1) TextButton(onClick = { options.removeAt(index) }) { Text("移除") }
                    }
                }
                TextButton(onClick = { options.add(ModifierOptDraft()) }) { Text("+ 添加选项") }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}

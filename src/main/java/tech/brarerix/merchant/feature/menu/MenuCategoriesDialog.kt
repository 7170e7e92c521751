/*
 * Shows a dialog of menu categories held in remembered state, seeded from the initial list.
 * Per-row delete buttons and the name field with its add button appear only when canWrite is set.
 * Each click launches a coroutine that builds a delete or create action from the API, the state
 * holders it needs and the shared error state, then invokes it. The done button calls onChanged,
 * not onDismiss.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import tech.brarerix.merchant.core.models.MenuCategoryItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// Lists the menu categories and lets the user add or remove them.
@Composable
internal fun MenuCategoriesDialog(
    api: MerchantConsoleApi,
    initial: List<tech.brarerix.merchant.core.models.MenuCategoryItem>,
    canWrite: Boolean,
    onDismiss: () -> Unit,
    onChanged: () -> Unit,
) {
    // The state holder is kept apart from the delegated var so this same object can be handed to
    // the create action, while the UI reads and writes it through newCategory.
    val newCategoryState = remember { mutableStateOf("") }
    var newCategory by newCategoryState
    // remember seeds this from initial only on first composition, so a different list passed in
    // later is ignored while the dialog stays composed; the delete action receives this holder.
    val categoryChoices = remember { mutableStateOf(initial) }
    val error = remember { mutableStateOf<String?>(null) }
    // The scope is cancelled when the dialog leaves composition, which also cancels any action
    // coroutine still running.
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_categories)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Reading categoryChoices.value here ties these rows to the state, so assigning a
                // new list recomposes them.
                categoryChoices.value.forEach { c ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(c.name)
                        if (canWrite) {
                            // The click lambda captures this row's item c, so the delete action
                            // always receives the category shown beside the button.
                            TextButton(
                                onClick = {
                                    scope.launch { MenuCategoryDeleteAction(api, c, categoryChoices, error)() }
                                },
                            ) {
                                Text(stringResource(R.string.common_delete))
                            }
                        }
                    }
                }
                if (canWrite) {
                    OutlinedTextField(
                        value = newCategory,
                        onValueChange = { newCategory = it },
                        label = { Text("新分类名称") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // The message stays visible while error is non-null; nothing in this composable
                // resets it to null.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            if (canWrite) {
                TextButton(
                    onClick = {
                        // The button is enabled only for a non-blank value, so the trimmed
                        // name is never empty. The field is cleared only on success, and the
                        // caller is told to reload.
                        scope.launch { MenuCategoryCreateAction(api, newCategoryState, onChanged, error)() }
                    },
                    enabled = newCategory.isNotBlank(),
                ) { Text("添加") }
            } else {
                // Without write access the confirm slot only closes the dialog through onDismiss,
                // and no change callback fires.
                TextButton(onClick = onDismiss) { Text("关闭") }
            }
        },
        dismissButton = { TextButton(onClick = { onChanged() }) { Text(stringResource(R.string.common_done)) } },
    )
}

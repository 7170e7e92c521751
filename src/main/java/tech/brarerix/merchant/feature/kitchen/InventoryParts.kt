/*
 * Building blocks for the inventory screen. reloadIngredients writes into MutableState holders
 * that the caller owns. The composables take the tab, the write permission and the deduct flag as
 * plain values and report changes only through callbacks. The remaining functions are fixed labels
 * and empty-list hints.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.IngredientRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// Fetches settings first and then the list, in one runCatching. If the settings call fails, the
// list is not fetched and the old list stays. A null deductOnServe from the server counts as false.
internal fun reloadIngredients(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    deductOnServe: MutableState<Boolean>,
    ingredients: MutableState<List<IngredientRecord>>,
) {
    // Returns at once; the work runs in the caller's scope.
    scope.launch {
        loading.value = true
        error.value = null
        runCatching {
            val settings = api.inventorySettings()
            deductOnServe.value = settings.deductOnServe == true
            // If this call fails, deductOnServe has already been updated while the old list stays.
            ingredients.value = api.listIngredients()
        }.onFailure { error.value = it.message ?: "加载失败" }
        // Runs after both success and failure, because runCatching absorbs the exception.
        loading.value = false
    }
}

/** Back button, title and, for writers on the ingredients tab, the create action. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun InventoryTopBar(onBack: () -> Unit, canWrite: Boolean, tab: InventoryTab, onCreateIngredient: () -> Unit) {
    // canWrite and tab come from the caller; the bar itself keeps no state.
    TopAppBar(
        title = { Text("库存管理") },
        navigationIcon = { NavigationIconContent(onBack)() },
        actions = {
            // Creating is only offered on the ingredients tab, as in ActionsContent.
            if (canWrite && tab == InventoryTab.Ingredients) TextButton(onClick = onCreateIngredient) { Text("新增") }
        },
    )
}

@Composable
internal fun SingleChoiceSegmentedButtonRowScope.InventoryTabSwitcher(tab: InventoryTab, onChange: (InventoryTab) -> Unit) {
    // Entry order sets both the button order and the shape: itemShape rounds the outer corners of
    // only the first and last segments.
    val tabs = InventoryTab.entries
    // Every entry other than Ingredients gets the second label.
    tabs.forEachIndexed { index, t ->
        SegmentedButton(
            selected = tab == t,
            onClick = { onChange(t) },
            shape = SegmentedButtonDefaults.itemShape(index, tabs.size),
        ) { Text(if (t == InventoryTab.Ingredients) "原料" else "配方") }
    }
}

@Composable
internal fun CreateTitleLabel() = Text("新增原料")

@Composable
internal fun NameFieldLabel() = Text("名称")

@Composable
internal fun UnitFieldLabel() = Text("单位")

@Composable
internal fun CreateConfirmLabel() = Text("创建")

@Composable
internal fun CancelLabel() = Text("取消")

@Composable
internal fun DeltaFieldLabel() = Text("数量变动（负数为扣减）")

@Composable
internal fun AdjustConfirmLabel() = Text("确认调整")

@Composable
internal fun DeductOnServeCard(deductOnServe: Boolean, onDeductChange: (Boolean) -> Unit, canWrite: Boolean) {
    Card(Modifier.fillMaxWidth()) {
        // weight(1f) lets the text column take the remaining width, which pushes the switch to the
        // end.
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("出菜时按配方扣减库存", style = MaterialTheme.typography.titleSmall)
                Text(if (deductOnServe) "已开启" else "未开启", style = MaterialTheme.typography.bodySmall)
            }
            // Disabled for non-writers. The switch shows whatever value the caller passes, so it
            // only moves once the caller updates deductOnServe.
            Switch(checked = deductOnServe, onCheckedChange = onDeductChange, enabled = canWrite)
        }
    }
}

/**
 * Muted to 60% alpha of onSurface, the same style as EmptyBomHint.
 */
@Composable
internal fun EmptyIngredientsHint() =
    Text("暂无原料", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))

@Composable
internal fun EmptyBomHint() =
    Text("该菜品尚未配置配方", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))

/*
 * Shows a two-tab kitchen inventory screen. One tab lists ingredients, with stock changes and the
 * deduct-on-serve setting. The other shows recipe lines for each active menu item. InventoryScreen
 * keeps all state in remembered Compose state and starts every network call on one coroutine
 * scope. IngredientsTab and RecipesTab only render what they are given and report clicks back
 * through callbacks. Changing the tab reloads that tab's data, and each successful write sets a
 * status message; create, adjust and +1 restock then reload the ingredient list.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.IngredientRecord
import tech.brarerix.merchant.core.models.IngredientUpsertBody
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * Owns the screen state and every API call. The create dialog is opened by showCreateIngredient
 * and the adjust dialog by a non-null adjustIng; both are drawn after the Scaffold.
 */
@Composable
fun InventoryScreen(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Read on each composition and passed to the top bar and the ingredients tab, which decide
    // which write controls to offer.
    val canWrite = access.canWriteInventory

    var tab by remember { mutableStateOf(InventoryTab.Ingredients) }
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    var msg by remember { mutableStateOf<String?>(null) }
    val deductOnServeState = remember { mutableStateOf(false) }
    var deductOnServe by deductOnServeState
    val ingredientsState = remember { mutableStateOf<List<IngredientRecord>>(emptyList()) }
    var ingredients by ingredientsState
    var menuItems by remember { mutableStateOf<List<MenuItemRecord>>(emptyList()) }
    // Holds a position in menuItems, not a dish id. It starts at 0, so the first active dish is
    // selected, and it is not reset when menuItems is reloaded. If the list shrinks below it,
    // getOrNull gives null and no recipe lines are shown.
    var selectedBomIndex by remember { mutableIntStateOf(0) }
    // Recipe lines are kept as ready-made display strings, so RecipesTab never sees the BOM
    // records.
    var bomLines by remember { mutableStateOf<List<String>>(emptyList()) }
    var showCreateIngredient by remember { mutableStateOf(false) }
    // Non-null means the adjust dialog is open for this ingredient.
    var adjustIng by remember { mutableStateOf<IngredientRecord?>(null) }

    fun reloadIngredients() = reloadIngredients(scope, loadingState, errorState, api, deductOnServeState, ingredientsState)

    // Loads the catalog, keeps only active items, then fetches the BOM for the selected position
    // in that filtered list.
    fun reloadBom() {
        scope.launch {
            loading = true
            error = null
            runCatching {
                menuItems = api.menuCatalog(true).items.filter { it.isActive }
                val shown = selectedBomIndex
                val cur = menuItems.getOrNull(shown)
                val lines = if (cur == null) {
                    emptyList()
                } else {
                    // Formats each line as name, a space, then qty and unit run together. For
                    // example, "Flour", "200", "g" becomes "Flour 200g". Missing parts print as
                    // empty text.
                    api.menuItemBom(cur.id).lines.map { "${it.ingredientName.orEmpty()} ${it.qty.orEmpty()}${it.unit.orEmpty()}" }
                }
                if (shown == selectedBomIndex) bomLines = lines
            }.onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }

    // Runs on first composition and on every tab change. The reloads launch on the screen scope,
    // so they are not cancelled when the tab changes again.
    LaunchedEffect(tab) {
        when (tab) {
            InventoryTab.Ingredients -> reloadIngredients()
            InventoryTab.Recipes -> reloadBom()
        }
    }

    // Refresh the recipe lines when another dish is selected on the recipes tab.
    LaunchedEffect(selectedBomIndex, menuItems) {
        // Keyed on menuItems as well, so it also runs after reloadBom replaces the list. Off the
        // recipes tab it does nothing. A failed fetch clears the lines and shows its message in msg.
        if (tab != InventoryTab.Recipes || menuItems.isEmpty()) return@LaunchedEffect
        val cur = menuItems.getOrNull(selectedBomIndex) ?: return@LaunchedEffect
        runCatching { api.menuItemBom(cur.id) }.onSuccess { bomLines = it.lines.map { line -> "${line.ingredientName.orEmpty()} ${line.qty.orEmpty()}${line.unit.orEmpty()}" } }
            .onFailure {
                if (it is CancellationException) throw it
                bomLines = emptyList()
                msg = it.message ?: "加载失败"
            }
    }

    Scaffold(
        topBar = {
            InventoryTopBar(
                onBack = onBack,
                canWrite = canWrite,
                tab = tab,
                onCreateIngredient = { showCreateIngredient = true },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The segmented row only hosts the switcher, which writes the chosen tab back into
            // tab.
            SingleChoiceSegmentedButtonRow(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                InventoryTabSwitcher(tab = tab, onChange = { tab = it })
            }

            // Status text from writes stays visible until a later write replaces it.
            msg?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }

            when {
                // The full-screen loader and error pane appear only while both lists are empty.
                // Once either list has data, reload progress and load errors are not shown. For
                // example, after recipes have loaded, a failed ingredient load shows the
                // ingredients tab with its empty hint.
                loading && ingredients.isEmpty() && menuItems.isEmpty() -> BoxLoading(Modifier.fillMaxSize())
                // The condition has just checked that error is non-null, so the assertion holds.
                // Retry reloads whichever tab is current.
                error != null && ingredients.isEmpty() && menuItems.isEmpty() -> ErrorPane(
                    error!!,
                    Modifier.fillMaxSize(),
                    onRetry = { if (tab == InventoryTab.Ingredients) reloadIngredients() else reloadBom() },
                )
                tab == InventoryTab.Ingredients -> IngredientsTab(
                    deductOnServe = deductOnServe,
                    canWrite = canWrite,
                    list = ingredients,
                    onDeductChange = { next ->
                        scope.launch {
                            runCatching {
                                // Applies the value the server returns rather than next, so the
                                // switch shows what was stored. On failure, deductOnServe keeps
                                // its old value.
                                val res = api.patchInventorySettings(next)
                                deductOnServe = res.deductOnServe == true
                                msg = "已保存"
                            }.onFailure { msg = it.message ?: "保存失败" }
                        }
                    },
                    onAdjust = { adjustIng = it },
                    onQuickAdd = { ing ->
                        scope.launch {
                            runCatching {
                                // A quick add always sends a delta of one with reason "restock".
                                // For example, "Flour" in "kg" gives the message "Flour +1 kg".
                                api.adjustIngredientStock(ing.id, "1", "restock")
                                msg = "${ing.name} +1 ${ing.unit.orEmpty()}"
                                // Starts a separate reload coroutine, so a failure there sets
                                // error rather than msg.
                                reloadIngredients()
                            }.onFailure { msg = it.message ?: "补货失败" }
                        }
                    },
                    onDelete = { ing ->
                        scope.launch {
                            runCatching {
                                api.deleteIngredient(ing.id)
                                msg = "已删除 ${ing.name}"
                                reloadIngredients()
                            }.onFailure { msg = it.message ?: "删除失败" }
                        }
                    },
                )
                else -> RecipesTab(
                    menuItems = menuItems,
                    selectedIndex = selectedBomIndex,
                    onSelect = { selectedBomIndex = it },
                    bomLines = bomLines,
                )
            }
        }
    }

    // The field state is remembered inside this branch, so it leaves composition when the dialog
    // closes and a reopened dialog starts blank.
    if (showCreateIngredient) {
        var name by remember { mutableStateOf("") }
        var unit by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreateIngredient = false },
            title = { CreateTitleLabel() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { NameFieldLabel() },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = unit,
                        onValueChange = { unit = it },
                        label = { UnitFieldLabel() },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            runCatching {
                                // The dialog closes only after the call succeeds. On failure it
                                // stays open and the message appears on the screen behind it.
                                api.createIngredient(IngredientUpsertBody(name = name, unit = unit))
                                showCreateIngredient = false
                                msg = "原料已创建"
                                reloadIngredients()
                            }.onFailure { msg = it.message ?: "创建失败" }
                        }
                    },
                ) { CreateConfirmLabel() }
            },
            dismissButton = { TextButton(onClick = { showCreateIngredient = false }) { CancelLabel() } },
        )
    }

    adjustIng?.let { target ->
        var delta by remember(target.id) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { adjustIng = null },
            title = { Text("调整库存 · ${target.name}") },
            text = {
                OutlinedTextField(
                    value = delta,
                    onValueChange = { delta = it },
                    label = { DeltaFieldLabel() },
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            runCatching {
                                // A blank field sends zero, and "-2.5" lowers stock by 2.5. Text
                                // that BigDecimal cannot parse throws inside runCatching, so its
                                // message goes to msg and the dialog stays open.
                                api.adjustIngredientStock(
                                    target.id,
                                    BigDecimal(delta.ifBlank { "0" }).toPlainString(),
                                    "manual",
                                )
                                adjustIng = null
                                msg = "已调整 ${target.name}"
                                reloadIngredients()
                            }.onFailure { msg = it.message ?: "调整失败" }
                        }
                    },
                ) { AdjustConfirmLabel() }
            },
            dismissButton = { TextButton(onClick = { adjustIng = null }) { CancelLabel() } },
        )
    }
}

/**
 * The deduct-on-serve card is always the first row, followed by either the empty hint or one card
 * per ingredient.
 */
@Composable
private fun IngredientsTab(
    deductOnServe: Boolean,
    canWrite: Boolean,
    list: List<IngredientRecord>,
    onDeductChange: (Boolean) -> Unit,
    onAdjust: (IngredientRecord) -> Unit,
    onQuickAdd: (IngredientRecord) -> Unit,
    onDelete: (IngredientRecord) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            DeductOnServeCard(
                deductOnServe = deductOnServe,
                onDeductChange = onDeductChange,
                canWrite = canWrite,
            )
        }
        if (list.isEmpty()) {
            item { EmptyIngredientsHint() }
        } else {
            // Keyed by ingredient id, so rows keep their identity when a reload reorders or
            // replaces the list.
            items(list.size, key = { list[it].id }) { index ->
                IngredientItem(list, canWrite, onAdjust, onDelete, onQuickAdd)(this, index)
            }
        }
    }
}

/**
 * Selecting a chip only reports its position upward. The lines shown change after the parent's
 * effect has fetched that dish's BOM.
 */
@Composable
private fun RecipesTab(
    menuItems: List<MenuItemRecord>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    bomLines: List<String>,
) {
    // With no active dishes it shows only the hint and returns before building the chips and list.
    if (menuItems.isEmpty()) {
        Text(
            "暂无菜品，请先在菜单管理中添加",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
        )
        return
    }
    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chip indices match positions in menuItems, which is what selectedBomIndex stores.
            menuItems.forEachIndexed { index, item ->
                FilterChip(
                    selected = selectedIndex == index,
                    onClick = { onSelect(index) },
                    label = { Text(item.name, maxLines = 1) },
                )
            }
        }
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (bomLines.isEmpty()) {
                item { EmptyBomHint() }
            } else {
                // Lines are plain strings that may repeat, so rows are identified by position
                // rather than a key.
                items(bomLines) { line ->
                    Text(line)
                }
            }
        }
    }
}

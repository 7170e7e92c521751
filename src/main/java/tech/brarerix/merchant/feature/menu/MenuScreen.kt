/*
 * Shows a merchant's menu catalog in five tabs: items, banquet combos, dine-in combos, modifier
 * groups and templates. Writers can also create, edit, toggle and delete entries from this screen.
 * MenuScreen keeps all screen state in remembered values. It passes the catalog, loading and error
 * holders to the top-level reload and to the item and combo actions, so that each of them writes
 * the same state the UI reads. Each edit dialog is shown while its creating flag is set or its
 * editing record is non-null. Its dismiss callback clears both, and its save callback also clears
 * both and then fetches the catalog again. The card and row composables only render one record and
 * report taps through callbacks; they hold no state of their own.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MenuComboLineBody
import tech.brarerix.merchant.core.models.MenuComboUpsertBody
import tech.brarerix.merchant.core.models.MenuTierPriceBody
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Rule
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.models.MenuModifierGroupRecord
import tech.brarerix.merchant.core.models.MenuTemplateRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * Root composable of the menu screen. canWrite decides whether add, batch, library, toggle and
 * delete controls appear and whether cards react to taps. onBack is only wired to the top bar's
 * back icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuScreen(api: MerchantConsoleApi, canWrite: Boolean, onBack: () -> Unit) {
    // Kept as a MutableState object, not only as a delegated var, because reload and the item
    // actions receive the holder itself and set its value from their coroutines. The by-delegate
    // on the next line is just the local way to read it.
    val catalogState = remember { mutableStateOf<MenuCatalogPayload?>(null) }
    var catalog by catalogState
    // The selected tab picks the body content, which Add dialog opens, and the scope string passed
    // to the combo dialog.
    var tab by remember { mutableStateOf(MenuTab.Items) }
    // Null means every item is shown, including items whose categoryId is null. A non-null value
    // keeps only items in that category.
    var filterCategoryId by remember { mutableStateOf<Int?>(null) }
    // Holds the last load failure message. It is cleared at the start of every reload and set only
    // when the catalog fetch throws.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // Starts true so the first frame shows the loading box before the initial fetch has even been
    // launched.
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    // Each edit/create pair works together: a non-null record opens its dialog in edit mode, and
    // the boolean opens it with no record for a new entry.
    var editing by remember { mutableStateOf<MenuItemRecord?>(null) }
    var creating by remember { mutableStateOf(false) }
    var editingCombo by remember { mutableStateOf<MenuComboRecord?>(null) }
    var creatingCombo by remember { mutableStateOf(false) }
    var editingModifier by remember { mutableStateOf<MenuModifierGroupRecord?>(null) }
    var creatingModifier by remember { mutableStateOf(false) }
    var editingTemplate by remember { mutableStateOf<MenuTemplateRecord?>(null) }
    var creatingTemplate by remember { mutableStateOf(false) }
    var categoriesDialog by remember { mutableStateOf(false) }
    // Selection mode for the batch kitchen-scheme action. selectedItemIds holds the ids of the
    // picked items, and a Set keeps each id at most once.
    var selectingItems by remember { mutableStateOf(false) }
    var selectedItemIds by remember { mutableStateOf(setOf<Int>()) }
    var batchDialog by remember { mutableStateOf(false) }
    var dishLibraryDialog by remember { mutableStateOf(false) }
    // The snackbar host state is shared with the item and combo actions, which report failures and
    // results through it.
    val snackbar = remember { SnackbarHostState() }
    // Coroutines launched from click handlers run in this scope, which ends when MenuScreen leaves
    // the composition.
    val scope = rememberCoroutineScope()

    // Fetches the catalog again in the background and records loading and error state.
    fun reload() {
        // Passes this screen's own state holders, so every caller of the local reload refreshes
        // the same catalog, loading flag and error.
        reload(scope, loadingState, errorState, api, catalogState)
    }

    // Runs on first composition and again on every tab change. Leaving the Items tab drops
    // selection mode and any picked ids, so a later return to Items starts with no selection.
    LaunchedEffect(tab) {
        if (tab != MenuTab.Items) {
            selectingItems = false
            selectedItemIds = emptySet()
        }
    }
    // Loads the catalog once, when the screen enters the composition. Later loads come from the
    // refresh button, the empty panes and the dialog callbacks.
    LaunchedEffect(Unit) { reload() }

    // Recomputed on each recomposition from the current catalog and filter. For example,
    // filterCategoryId = 3 keeps only items whose categoryId is 3, while null keeps all of them.
    val items = catalog?.items.orEmpty().filter { item ->
        filterCategoryId == null || item.categoryId == filterCategoryId
    }
    // Combos without a scope count as banquet combos.
    val banquetCombos = catalog?.combos.orEmpty().filter { (it.comboScope ?: "banquet") != "dine_in" }
    // Only an exact "dine_in" scope lands here. The banquet filter above takes everything else,
    // including null, blank or any other value, so each combo appears in exactly one of the two
    // tabs.
    val dineCombos = catalog?.combos.orEmpty().filter { (it.comboScope ?: "") == "dine_in" }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.menu_title)) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") } },
                actions = {
                    IconButton(onClick = { categoriesDialog = true }) { Icon(Icons.Default.Category, null) }
                    if (canWrite) {
                        // The dish library and selection buttons appear only on the Items tab, and
                        // only for writers.
                        if (tab == MenuTab.Items) {
                            IconButton(onClick = { dishLibraryDialog = true }) { Icon(Icons.Default.LibraryBooks, null) }
                            // Toggling selection mode either way empties the picked set, so
                            // entering or leaving the mode never carries old picks.
                            IconButton(onClick = {
                                selectingItems = !selectingItems
                                selectedItemIds = emptySet()
                            }) { Icon(Icons.Default.Checklist, null) }
                            // The batch button shows only while at least one item is picked. Its
                            // dialog is therefore never opened with an empty id list from this
                            // button.
                            if (selectingItems && selectedItemIds.isNotEmpty()) {
                                IconButton(onClick = { batchDialog = true }) { Icon(Icons.Default.Rule, null) }
                            }
                        }
                        // The Add button routes by tab. Banquet and DineIn share creatingCombo,
                        // and the scope handed to the combo dialog is worked out later from the
                        // tab.
                        IconButton(onClick = {
                            when (tab) {
                                MenuTab.Items -> creating = true
                                MenuTab.Banquet, MenuTab.DineIn -> creatingCombo = true
                                MenuTab.Modifiers -> creatingModifier = true
                                MenuTab.Templates -> creatingTemplate = true
                            }
                        }) { Icon(Icons.Default.Add, "Add") }
                    }
                    IconButton(onClick = { reload() }) { Icon(Icons.Default.Refresh, "Refresh") }
                },
            )
        },
    ) { padding ->
        when {
            // The full-screen loader and error pane are used only while no catalog has ever
            // loaded. A refresh that fails after data exists leaves the old catalog on screen,
            // because reload does not clear it, and the error is not shown in this branch.
            loading && catalog == null -> BoxLoading(Modifier.padding(padding))
            // The retry action on the error pane runs the same reload as the refresh button.
            error != null && catalog == null -> ErrorPane(error!!, Modifier.padding(padding)) { reload() }
            else -> Column(Modifier.fillMaxSize().padding(padding)) {
                // Tab chip row. Each chip only sets tab, and the body and the reset effect react
                // to that change.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item {
                        FilterChip(
                            selected = tab == MenuTab.Items,
                            onClick = { tab = MenuTab.Items },
                            label = { Text(stringResource(MenuTab.Items.labelRes)) },
                        )
                    }
                    item {
                        FilterChip(
                            selected = tab == MenuTab.Banquet,
                            onClick = { tab = MenuTab.Banquet },
                            label = { Text(stringResource(MenuTab.Banquet.labelRes)) },
                        )
                    }
                    item {
                        FilterChip(
                            selected = tab == MenuTab.DineIn,
                            onClick = { tab = MenuTab.DineIn },
                            label = { Text(stringResource(MenuTab.DineIn.labelRes)) },
                        )
                    }
                    item {
                        FilterChip(
                            selected = tab == MenuTab.Modifiers,
                            onClick = { tab = MenuTab.Modifiers },
                            label = { Text(stringResource(MenuTab.Modifiers.labelRes)) },
                        )
                    }
                    item {
                        FilterChip(
                            selected = tab == MenuTab.Templates,
                            onClick = { tab = MenuTab.Templates },
                            label = { Text(stringResource(MenuTab.Templates.labelRes)) },
                        )
                    }
                }
                // Each tab shows a hint line and then either an empty pane or a lazy list of its
                // records.
                when (tab) {
                    MenuTab.Items -> {
                        Text(
                            stringResource(R.string.menu_items_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        )
                        // Category filter chips. The "all" chip sets the filter to null, and each
                        // category chip sets its own id.
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            item {
                                FilterChip(
                                    selected = filterCategoryId == null,
                                    onClick = { filterCategoryId = null },
                                    label = { Text(stringResource(R.string.menu_all)) },
                                )
                            }
                            // Compose requires keys to be unique within a lazy list, so category
                            // ids are expected to be distinct.
                            items(catalog?.categories.orEmpty(), key = { it.id }) { category ->
                                FilterChip(
                                    selected = filterCategoryId == category.id,
                                    onClick = { filterCategoryId = category.id },
                                    label = { Text(category.name.orEmpty()) },
                                )
                            }
                        }
                        // Empty can also mean the chosen category has no items. For writers the
                        // pane's action opens the create dialog; for read-only users it reloads
                        // instead.
                        if (items.isEmpty()) {
                            ErrorPane(stringResource(R.string.menu_empty), Modifier.padding(16.dp)) {
                                if (canWrite) {
                                    creating = true
                                } else {
                                    reload()
                                }
                            }
                        } else {
                            // Shown only in selection mode. The hint text switches from a pick
                            // prompt to a count once any item is chosen, for example 2 picked ids
                            // give the "selected" string formatted with 2.
                            if (selectingItems && canWrite) {
                                val pickHint = if (selectedItemIds.isEmpty()) {
                                    stringResource(R.string.menu_batch_schemes_pick)
                                } else {
                                    stringResource(R.string.menu_batch_schemes_selected, selectedItemIds.size)
                                }
                                Text(
                                    pickHint,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                                )
                            }
                            // Items are keyed by id, so a card keeps its identity when the filter
                            // or a reload changes the list.
                            LazyColumn(
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                // Each card gets its own toggle and delete actions. These are
                                // built with this item and the shared state holders, so they can
                                // update the catalog and report results through the snackbar.
                                items(items, key = { it.id }) { item ->
                                    MenuItemCard(
                                        record = item,
                                        canWrite = canWrite,
                                        selecting = selectingItems,
                                        selected = item.id in selectedItemIds,
                                        onToggleSelect = {
                                            // A tap adds an unpicked id and removes a picked one.
                                            selectedItemIds = if (item.id !in selectedItemIds) {
                                                selectedItemIds + item.id
                                            } else {
                                                selectedItemIds - item.id
                                            }
                                        },
                                        onOpen = { editing = item },
                                        onToggleActive = ToggleMenuItemAction(scope, api, item, loadingState, errorState, catalogState, snackbar),
                                        onDelete = DeleteMenuItemAction(scope, api, item, snackbar, loadingState, errorState, catalogState),
                                    )
                                }
                            }
                        }
                    }
                    MenuTab.Banquet, MenuTab.DineIn -> {
                        // Both combo tabs share one body and differ only in which pre-filtered
                        // list they render.
                        val combos = if (tab == MenuTab.Banquet) banquetCombos else dineCombos
                        Text(
                            stringResource(R.string.menu_combo_tab_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        )
                        if (combos.isEmpty()) {
                            ErrorPane(stringResource(R.string.menu_combo_empty), Modifier.padding(16.dp)) {
                                if (canWrite) {
                                    creatingCombo = true
                                } else {
                                    reload()
                                }
                            }
                        } else {
                            LazyColumn(
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                items(combos, key = { it.id }) { combo ->
                                    val comboScope = combo.comboScope?.takeIf { it.isNotBlank() } ?: "banquet"
                                    val scopeLabel = when (comboScope) {
                                        "dine_in" -> stringResource(R.string.menu_combo_scope_dine_in)
                                        else -> stringResource(R.string.menu_combo_scope_banquet)
                                    }
                                    MenuComboCard(
                                        combo = combo,
                                        canWrite = canWrite,
                                        onClick = { editingCombo = combo },
                                        onDelete = {
                                            scope.launch {
                                                // Deletion runs in the screen scope and receives the
                                                // same holders that reload uses.
                                                deleteMenuComboAndReload(api, combo, snackbar, scope, loadingState, errorState, catalogState)
                                            }
                                        },
                                        scopeLabel = scopeLabel,
                                        onToggle = {
                                            // The combo body stands for the whole record, so the
                                            // record goes back with only isActive flipped.
                                            scope.launch {
                                                // runCatching covers the update call. reload starts
                                                // its own coroutine, so a failing catalog fetch
                                                // after a successful update goes to the error state,
                                                // not to this snackbar.
                                                runCatching {
                                                    // Null counts as active in the card's switch, so
                                                    // flipping goes null to false, true to false, and
                                                    // false to true.
                                                    api.updateMenuCombo(combo.id, combo.toUpsertBody().copy(isActive = combo.isActive == false))
                                                    // Runs only after the update returns without
                                                    // throwing. On failure the list keeps the old state
                                                    // and the snackbar shows the message, or "Failed"
                                                    // when the exception has none.
                                                    reload()
                                                }.onFailure { snackbar.showSnackbar(it.message ?: "Failed") }
                                            }
                                        },
                                    )
                                }
                            }
                        }
                    }
                    // Modifier groups come straight from the catalog with no filter.
                    MenuTab.Modifiers -> {
                        Text(
                            stringResource(R.string.menu_modifiers_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        )
                        val groups = catalog?.modifierGroups.orEmpty()
                        if (groups.isEmpty()) {
                            ErrorPane(stringResource(R.string.menu_modifiers_empty), Modifier.padding(16.dp)) {
                                if (canWrite) {
                                    creatingModifier = true
                                } else {
                                    reload()
                                }
                            }
                        } else {
                            // Tapping a row opens the modifier dialog in edit mode; the row itself
                            // ignores taps from read-only users.
                            LazyColumn(
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                items(groups, key = { it.id }) { group ->
                                    ModifierGroupRow(
                                        group = group,
                                        canWrite = canWrite,
                                        onEdit = {
                                            editingModifier = group
                                        },
                                    )
                                }
                            }
                        }
                    }
                    // Templates come straight from the catalog with no filter.
                    MenuTab.Templates -> {
                        Text(
                            stringResource(R.string.menu_template_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        )
                        val templates = catalog?.templates.orEmpty()
                        if (templates.isEmpty()) {
                            ErrorPane(stringResource(R.string.menu_template_empty), Modifier.padding(16.dp)) {
                                if (canWrite) {
                                    creatingTemplate = true
                                } else {
                                    reload()
                                }
                            }
                        } else {
                            // Tapping a row opens the template dialog in edit mode.
                            LazyColumn(
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                items(templates, key = { it.id }) { tpl ->
                                    TemplateRow(
                                        template = tpl,
                                        canWrite = canWrite,
                                        onEdit = {
                                            editingTemplate = tpl
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The item dialog receives the catalog's categories and modifier groups as choices. When it is
    // opened from the empty pane or the Add button, editing is null and the dialog starts blank.
    if (creating || editing != null) {
        MenuItemEditDialog(
            api,
            editing,
            catalog?.categories.orEmpty(),
            catalog?.modifierGroups.orEmpty(),
            { creating = false; editing = null },
            {
                // The save callback resets both flags before reloading, so the dialog closes at
                // once while the refreshed list loads.
                creating = false
                editing = null
                reload()
            },
        )
    }

    if (creatingCombo || editingCombo != null) {
        // The scope string follows the current tab. A combo opened from the DineIn tab gets
        // "dine_in", and one opened from any other tab gets "banquet". The dialog also receives
        // all categories and all catalog items, not the filtered list.
        MenuComboEditDialog(
            api,
            editingCombo,
            if (tab == MenuTab.DineIn) "dine_in" else "banquet",
            true,
            catalog?.categories.orEmpty(),
            catalog?.items.orEmpty(),
            { creatingCombo = false; editingCombo = null },
            {
                creatingCombo = false
                editingCombo = null
                reload()
            },
        )
    }

    // The modifier dialog receives only the record being edited, or null when creating.
    if (creatingModifier || editingModifier != null) {
        MenuModifierEditDialog(
            api,
            editingModifier,
            { creatingModifier = false; editingModifier = null },
            {
                creatingModifier = false
                editingModifier = null
                reload()
            },
        )
    }

    if (creatingTemplate || editingTemplate != null) {
        // The template dialog receives all catalog items and all combos, both banquet and dine-in,
        // as its choices.
        MenuTemplateEditDialog(
            api,
            editingTemplate,
            catalog?.items.orEmpty(),
            catalog?.combos.orEmpty(),
            { creatingTemplate = false; editingTemplate = null },
            {
                creatingTemplate = false
                editingTemplate = null
                reload()
            },
        )
    }

    // The ids are copied into a list when the dialog composes. Later changes to the selection show
    // up only through recomposition with the new set.
    if (batchDialog) {
        MenuBatchKitchenSchemesDialog(
            api,
            selectedItemIds.toList(),
            { batchDialog = false },
            {
                // A successful batch ends selection mode and clears the picks, then reloads so the
                // cards show the new data.
                batchDialog = false
                selectingItems = false
                selectedItemIds = emptySet()
                reload()
            },
        )
    }

    // Both the dismiss and the save callbacks reload, so category edits made inside the dialog
    // reach the filter chips however it closes.
    if (categoriesDialog) {
        MenuCategoriesDialog(
            api,
            catalog?.categories.orEmpty(),
            canWrite,
            // A category deleted in the dialog leaves the filter chips only after a reload.
            { categoriesDialog = false; reload() },
            {
                categoriesDialog = false
                reload()
            },
        )
    }

    // The library dialog reports a message on success, which is shown in a snackbar in the screen
    // scope while the dialog closes.
    if (dishLibraryDialog) {
        MenuDishLibraryDialog(
            api,
            { dishLibraryDialog = false },
            { message ->
                scope.launch { snackbar.showSnackbar(message) }
                // Closing and reloading happen right away. The snackbar coroutine runs on its own
                // and does not delay them.
                dishLibraryDialog = false
                reload()
            },
        )
    }
}

/**
 * Fetches the catalog in a new coroutine. It sets loading on and clears the error, then either
 * replaces the catalog or records the failure message, with a fixed fallback text when the
 * exception has none. A failure keeps the previous catalog. Overlapping calls run independently,
 * so the first one to finish turns loading off while the other is still fetching.
 */
internal fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    catalog: MutableState<MenuCatalogPayload?>,
) {
    scope.launch {
        // Set inside the coroutine, so the flags change on its first run, not when reload is
        // called.
        loading.value = true
        error.value = null
        runCatching { api.menuCatalog() }
            .onSuccess { catalog.value = it }
            .onFailure { error.value = it.message ?: "加载失败" }
        // Reached on both success and failure, because runCatching catches the exception rather
        // than letting it end the coroutine.
        loading.value = false
    }
}

/**
 * One menu item as a card. In selection mode a tap on the card or its checkbox toggles the pick;
 * otherwise a tap opens the item. Card taps are enabled only for writers.
 */
@Composable
internal fun MenuItemCard(
    record: MenuItemRecord,
    canWrite: Boolean,
    selecting: Boolean = false,
    selected: Boolean = false,
    onToggleSelect: () -> Unit = {},
    onOpen: () -> Unit,
    onToggleActive: () -> Unit,
    onDelete: () -> Unit,
) {
    // 选择模式下整卡可点 = 切选中,不打开详情。
    val cardClick = if (selecting) onToggleSelect else onOpen
    // The click handler was chosen above, so the same Card serves both modes. With canWrite false,
    // card taps do nothing in either mode.
    Card(modifier = Modifier.fillMaxWidth().clickable(enabled = canWrite, onClick = cardClick)) {
        Row(
            Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox ignores its new value and always calls onToggleSelect. The parent's set
            // holds the real state, which comes back in through selected.
            if (selecting) {
                androidx.compose.material3.Checkbox(
                    checked = selected,
                    onCheckedChange = { onToggleSelect() },
                )
            }
            // The thumbnail appears only for a non-blank URL. It is cropped to a 48dp rounded
            // square with space to its right.
            if (!record.imageUrl.isNullOrBlank()) {
                AsyncImage(
                    model = record.imageUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.padding(end = 10.dp).size(48.dp).clip(RoundedCornerShape(8.dp)),
                )
            }
            // The weight makes the text column take the leftover width, which keeps the action
            // buttons at the right edge.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(record.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // Example: price "12.50" with unit "kg" gives "¥12.50 / kg". A null price shows
                // "0", and a null unit adds nothing.
                val price = record.price ?: "0"
                val unitSuffix = record.unit?.let { " / $it" }.orEmpty()
                val stateSuffix = buildString {
                    // Only an explicit true marks the item sold out. The sold-out suffix comes
                    // before the inactive one when both apply.
                    if (record.soldOut == true) append(" · 售罄")
                    if (!record.isActive) append(" · 已停用")
                }
                Text(
                    "¥$price$unitSuffix$stateSuffix",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // 选择模式下隐藏行内快操作,只显示选中态。
            if (canWrite && !selecting) {
                // The label shows the action, not the state: an active item offers the disable
                // text and an inactive one offers the enable text.
                androidx.compose.material3.TextButton(onClick = onToggleActive) {
                    Text(if (record.isActive) "停用" else "启用")
                }
                androidx.compose.material3.TextButton(onClick = onDelete) { Text("删除") }
            }
        }
    }
}

/*
 * Card for one combo: its image, name, a summary line built from its price,
 * dish count, banquet table tier and active state, and a delete button when
 * the user may edit.
 */
@Composable
internal fun MenuComboCard(
    combo: MenuComboRecord,
    canWrite: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    scopeLabel: String? = null,
    onToggle: (() -> Unit)? = null,
) {
    // Card taps open the combo only for writers. Read-only users see the card but cannot open it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = canWrite, onClick = onClick),
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The same thumbnail rule as item cards: a non-blank URL only, cropped to a 48dp
            // rounded square.
            if (!combo.imageUrl.isNullOrBlank()) {
                AsyncImage(
                    model = combo.imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(combo.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // Example: scope label present, price null, 3 lines, tier "vip_table", isActive
                // false gives the label, "¥0", a three-dish count, the VIP table tier text and the
                // disabled marker, joined by " · ". A tier value other than the three listed adds
                // nothing.
                val parts = buildString {
                    scopeLabel?.let { append(it).append(" · ") }
                    append("¥").append(combo.price ?: "0")
                    // Null or empty lines give a count of zero, and then no dish count is shown.
                    val itemCount = combo.lines?.size ?: 0
                    if (itemCount > 0) append(" · ${itemCount}道菜")
                    when (combo.banquetTableTier) {
                        "main_table" -> append(" · 主桌")
                        "vip_table" -> append(" · 贵宾桌")
                        "guest_table" -> append(" · 普通桌")
                    }
                    // Only an explicit false marks the combo inactive. A null value is treated as
                    // active here and in the switch below.
                    if (combo.isActive == false) append(" · 已停用")
                }
                Text(parts, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f))
                // The description appears only when it is non-blank, and it is cut to two lines.
                if (!combo.description.isNullOrBlank()) {
                    Text(
                        combo.description.orEmpty(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                    )
                }
            }
            // Writers get the switch only when the caller passed onToggle, and they always get a
            // delete button.
            if (canWrite) {
                // The switch shows the stored state; the list reload after the change moves it.
                if (onToggle != null) Switch(checked = combo.isActive != false, onCheckedChange = { onToggle() })
                // Delete is handed straight to the caller. The card asks for no confirmation
                // before calling it.
                TextButton(onClick = onDelete) { Text("删除") }
            }
        }
    }
}

/** The record as a combo body, for saves that must send the whole combo back. */
internal fun MenuComboRecord.toUpsertBody() = MenuComboUpsertBody(
    name = name,
    nameUg = nameUg,
    categoryId = categoryId,
    price = price,
    description = description,
    imageUrl = imageUrl,
    isActive = isActive,
    comboScope = comboScope,
    banquetTableTier = banquetTableTier,
    sortOrder = sortOrder,
    lines = lines?.map { MenuComboLineBody(it.menuItemId, it.name, it.qty ?: 1, it.note) },
    tierPrices = tierPrices?.map { MenuTierPriceBody(it.tierId, it.price) },
)

// One modifier group: its name and options. Only writers can open it.
@Composable
internal fun ModifierGroupRow(group: MenuModifierGroupRecord, canWrite: Boolean, onEdit: () -> Unit) {
    // The whole card is one tap target that opens the group; it is disabled for read-only users.
    Card(Modifier.fillMaxWidth().clickable(enabled = canWrite, onClick = onEdit)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(group.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Options are joined with " · ", and a null price delta shows as 0. For example,
            // options A with delta "2" and B with null give "A +¥2 · B +¥0". The inactive marker
            // is appended after them, so an inactive group with no options shows only the marker
            // with its leading separator.
            Text(
                group.options.orEmpty().joinToString(" · ") { "${it.name} +¥${it.priceDelta ?: "0"}" } +
                    (if (group.isActive == false) " · 已停用" else ""),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            )
        }
    }
}

// One menu template: its name, entry count and description. Only writers can open it.
@Composable
internal fun TemplateRow(template: MenuTemplateRecord, canWrite: Boolean, onEdit: () -> Unit) {
    // The whole card is one tap target that opens the template; it is disabled for read-only
    // users.
    Card(Modifier.fillMaxWidth().clickable(enabled = canWrite, onClick = onEdit)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(template.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // The entry count comes first, with null entries counted as 0. Then comes the inactive
            // marker, only for an explicit false, and then a non-blank description. For example, 4
            // entries, active, with description "Weekend" give "4 项 · Weekend".
            Text(
                "${template.entries.orEmpty().size} 项" + (if (template.isActive == false) " · 已停用" else "") +
                    template.description?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            )
        }
    }
}

/*
 * Holds the menu screen's plain state accessors and the entry points that run its composables
 * again. Each reader returns a MutableState's current value, and each setter overwrites it with a
 * whole new value, so the screen and its dialogs can route their reads and writes through here
 * while Compose still tracks them. The restart functions take the same arguments as the screen,
 * its item and combo cards and its two dialogs. Each one sets the lowest bit of the changed flags
 * and calls the matching composable again with the given composer. Nothing here keeps state of its
 * own; every value lives in the MutableState instances that callers pass in.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import tech.brarerix.merchant.core.models.KitchenPrintSchemeRecord
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuCategoryItem
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.models.MenuModifierGroupRecord
import tech.brarerix.merchant.core.models.MenuTemplateRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// Top-level helpers of the menu screen: small state readers and setters used by the screen and its dialogs,
// plus restart wrappers that re-run the screen, its cards and dialogs with updated change flags.
// Members used here, declared elsewhere:
//   fun MenuScreen(api: MerchantConsoleApi, canWrite: Boolean, onBack: () -> Unit, composer: Composer, changed: Int)
//   fun MenuItemCard(record: MenuItemRecord, canWrite: Boolean, available: Boolean, featured: Boolean, onClick: () -> Unit, onEdit: () -> Unit, onToggle: () -> Unit, onDelete: () -> Unit, composer: Composer, changed: Int, defaults: Int)
//   fun MenuComboCard(combo: MenuComboRecord, canWrite: Boolean, onClick: () -> Unit, onDelete: () -> Unit, composer: Composer, changed: Int)
//   fun MenuCategoriesDialog(api: MerchantConsoleApi, list: List<MenuCategoryItem>, canWrite: Boolean, onDismiss: () -> Unit, onChanged: () -> Unit, composer: Composer, changed: Int)
//   fun MenuItemEditDialog(api: MerchantConsoleApi, record: MenuItemRecord?, categories: List<MenuCategoryItem>, modifierGroups: List<MenuModifierGroupRecord>, onDismiss: () -> Unit, onSaved: () -> Unit, composer: Composer, changed: Int, defaults: Int)
//   enum class MenuTab

internal fun categoriesDialogDraftName(state: MutableState<String>): String {
    // Reading value during composition subscribes the calling scope, so a later write through
    // setCategoriesDialogDraftName makes that reader recompose.
    return state.value
}

internal fun categoriesDialogItems(state: MutableState<List<MenuCategoryItem>>): List<MenuCategoryItem> {
    return state.value
}

private fun categoriesDialogMessage(state: MutableState<String>): String {
    return state.value
}

private fun setMenuScreenPayload(payloadState: MutableState<MenuCatalogPayload>, payload: MenuCatalogPayload) {
    // Assigning a new payload replaces the whole catalog at once, and any composable that read
    // payloadState.value is invalidated by this write.
    payloadState.value = payload
}

internal fun setMenuScreenTab(tabState: MutableState<MenuTab>, tab: MenuTab) {
    tabState.value = tab
}

/**
 * The index is nullable, and null is stored the same way as any number; no range check against the
 * category list is made here.
 */
internal fun setMenuScreenIndex(categoryState: MutableState<Int?>, index: Int?) {
    categoryState.value = index
}

private fun setMenuScreenSearch(searchState: MutableState<String>, search: String) {
    searchState.value = search
}

/**
 * The edit target is a nullable record, and this setter stores null exactly as it stores a record.
 */
internal fun setMenuScreenItem(itemState: MutableState<MenuItemRecord?>, record: MenuItemRecord?) {
    itemState.value = record
}

internal fun setMenuScreenCombo(comboState: MutableState<MenuComboRecord?>, record: MenuComboRecord?) {
    comboState.value = record
}

internal fun setMenuScreenModifierGroup(modifierState: MutableState<MenuModifierGroupRecord?>, record: MenuModifierGroupRecord?) {
    modifierState.value = record
}

internal fun setMenuScreenTemplate(templateState: MutableState<MenuTemplateRecord?>, record: MenuTemplateRecord?) {
    templateState.value = record
}

/**
 * The selection is a read-only Set<Int>, so changing it means building a new set and passing it
 * here; for example, adding id 4 to {1, 2} means calling this with {1, 2, 4}.
 */
internal fun setMenuScreenSelection(selectionState: MutableState<Set<Int>>, selection: Set<Int>) {
    selectionState.value = selection
}

private fun setItemEditTitle(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setItemEditDescription(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setItemEditCategory(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setItemEditTag(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setItemEditSortOrder(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun setItemEditLabel(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setItemEditModifiers(state: MutableState<Set<Int>>, value: Set<Int>) {
    state.value = value
}

private fun setItemEditSchemes(state: MutableState<Set<Int>>, value: Set<Int>) {
    state.value = value
}

/**
 * The map is replaced as a whole, so to change one tier's price text a caller copies the map with
 * that key updated; for example, {1: "9.50"} with key 2 added becomes {1: "9.50", 2: "12"}.
 */
private fun setItemEditPriceByTier(state: MutableState<Map<Int, String>>, value: Map<Int, String>) {
    state.value = value
}

private fun setItemEditPrintSchemes(state: MutableState<List<KitchenPrintSchemeRecord>>, value: List<KitchenPrintSchemeRecord>) {
    state.value = value
}

private fun setItemEditLoyaltyTiers(state: MutableState<List<LoyaltyTierConfigRecord>>, value: List<LoyaltyTierConfigRecord>) {
    state.value = value
}

internal fun setItemEditRemark(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setCategoriesDialogDraftName(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Stores the list it is given, so any later change to the categories has to arrive as a new list
 * passed through this setter.
 */
internal fun setCategoriesDialogItems(state: MutableState<List<MenuCategoryItem>>, value: List<MenuCategoryItem>) {
    state.value = value
}

internal fun setCategoriesDialogMessage(state: MutableState<String>, value: String) {
    state.value = value
}

private fun restartMenuCategoriesDialog(
        api: MerchantConsoleApi,
        list: List<MenuCategoryItem>,
        canWrite: Boolean,
        onDismiss: () -> Unit,
        onChanged: () -> Unit,
        changed: Int,
        composer: Composer,
        force: Int
) {
    // OR-ing 1 into changed sets its lowest bit, which Compose reads as a forced recomposition;
    // changed 0 becomes 1 and changed 6 becomes 7 before updateChangedFlags adjusts the value for
    // the call.
    MenuCategoriesDialog(api, list, canWrite, onDismiss, onChanged, composer, updateChangedFlags(changed or 1))
}

private fun restartMenuComboCard(
        combo: MenuComboRecord,
        canWrite: Boolean,
        onClick: () -> Unit,
        onDelete: () -> Unit,
        changed: Int,
        composer: Composer,
        force: Int
) {
    // Same re-entry as the categories dialog: the combo card is called again with its original
    // arguments, with the composer placed ahead of the flags.
    MenuComboCard(combo, canWrite, onClick, onDelete, composer, updateChangedFlags(changed or 1))
}

private fun restartMenuItemCard(
        record: MenuItemRecord,
        canWrite: Boolean,
        available: Boolean,
        featured: Boolean,
        onClick: () -> Unit,
        onEdit: () -> Unit,
        onToggle: () -> Unit,
        onDelete: () -> Unit,
        changed: Int,
        defaults: Int,
        composer: Composer,
        force: Int
) {
    // The item card also takes a defaults mask, which is passed through untouched; only changed
    // gets the forced bit.
    MenuItemCard(record, canWrite, available, featured, onClick, onEdit, onToggle, onDelete, composer,
            updateChangedFlags(changed or 1), defaults)
}

private fun restartMenuItemEditDialog(
        api: MerchantConsoleApi,
        record: MenuItemRecord?,
        categories: List<MenuCategoryItem>,
        modifierGroups: List<MenuModifierGroupRecord>,
        onDismiss: () -> Unit,
        onSaved: () -> Unit,
        changed: Int,
        defaults: Int,
        composer: Composer,
        force: Int
) {
    // As with the item card, defaults goes through unchanged while changed gains bit 0, so the
    // edit dialog recomposes with its current record, including a null one.
    MenuItemEditDialog(api, record, categories, modifierGroups, onDismiss, onSaved, composer,
            updateChangedFlags(changed or 1), defaults)
}

private fun restartMenuScreen(
        api: MerchantConsoleApi,
        canWrite: Boolean,
        onBack: () -> Unit,
        changed: Int,
        composer: Composer,
        force: Int
) {
    // Runs the top-level screen again with the same api, canWrite and onBack; for example, changed
    // 4 becomes 5 here, forcing the screen body to run again.
    MenuScreen(api, canWrite, onBack, composer, updateChangedFlags(changed or 1))
}

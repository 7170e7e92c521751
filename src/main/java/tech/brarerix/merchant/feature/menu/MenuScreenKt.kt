/*
 * Edits a menu item in a dialog and sends the result to the console API. MenuItemEditDialog seeds
 * its form state from the given item, or from defaults when the item is null. A launched effect
 * then fills in the tier prices and loads the kitchen print schemes and loyalty tiers. On save,
 * the form is packed into MenuItemRequestOptions and passed to menuCreateRequest when there is no
 * item, or to menuUpdateRequest otherwise. Both builders run checkedPrice, so a bad price throws
 * inside the save's runCatching and ends up as the dialog's error text. onSaved is called only
 * after the API call returns without throwing.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.KitchenPrintSchemeRecord
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.models.MenuCategoryItem
import tech.brarerix.merchant.core.models.MenuItemCreateBody
import tech.brarerix.merchant.core.models.MenuItemPatchBody
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.models.MenuTierPriceBody
import tech.brarerix.merchant.core.models.MenuModifierGroupRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.ui.MediaImageField

// Dialog for adding or editing a menu item: keeps the form state, loads the kitchen print
// schemes and loyalty tiers, and lays out the fields, switches and the save and cancel buttons.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MenuItemEditDialog(
    api: MerchantConsoleApi,
    item: MenuItemRecord?,
    categories: List<MenuCategoryItem>,
    modifierGroups: List<MenuModifierGroupRecord> = emptyList(),
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    // Each field is remembered once for the life of the dialog and seeded from item; a null item
    // gives blank text fields and a null category.
    var name by remember { mutableStateOf(item?.name.orEmpty()) }
    // An existing item's price text is shown as it is stored; it is trimmed and checked only when
    // the request is built.
    var price by remember { mutableStateOf(item?.price ?: "") }
    // A new item starts with a fixed default unit, and an existing item whose unit is null falls
    // back to the same value.
    var unit by remember { mutableStateOf(item?.unit ?: "份") }
    var imageUrl by remember { mutableStateOf(item?.imageUrl.orEmpty()) }
    var categoryId by remember { mutableStateOf(item?.categoryId) }
    // Active is on unless the item explicitly says false, so a new item or a null flag starts
    // active. Sold out and sell-by-weight are the reverse: they start on only when the item says
    // true.
    var active by remember { mutableStateOf(item?.isActive != false) }
    var soldOut by remember { mutableStateOf(item?.soldOut == true) }
    var sellByWeight by remember { mutableStateOf(item?.sellByWeight == true) }
    var kitchenStationCode by remember { mutableStateOf(item?.kitchenStationCode.orEmpty()) }
    // Kitchen printing follows the same rule as active: it is on for a new item and for a null
    // flag.
    var kitchenPrintEnabled by remember { mutableStateOf(item?.kitchenPrintEnabled != false) }
    // Selections are kept as sets so that toggling a switch adds or removes an id without
    // duplicates; they become lists only when the request options are built.
    var selectedModifierIds by remember { mutableStateOf(item?.modifierGroupIds.orEmpty().toSet()) }
    var selectedKitchenSchemeIds by remember { mutableStateOf(item?.kitchenSchemeIds.orEmpty().toSet()) }
    // Starts empty and is filled by the effect below. It maps tier id to the raw text the user
    // types, so values are not validated here.
    var tierPrices by remember { mutableStateOf(emptyMap<Int, String>()) }
    // Schemes and tiers stay empty until the effect loads them, and while empty their sections are
    // not composed.
    var schemes by remember { mutableStateOf<List<KitchenPrintSchemeRecord>>(emptyList()) }
    var tiers by remember { mutableStateOf<List<LoyaltyTierConfigRecord>>(emptyList()) }
    var categoryMenuExpanded by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Runs on first composition and again whenever the item id changes. The two loads run one
    // after the other, and each is wrapped in runCatching, so a failed call leaves that list empty
    // and hides its section instead of breaking the dialog.
    LaunchedEffect(item?.id) {
        // Copies the item's tier prices into the editable map; if the item lists a tier id twice,
        // associate keeps the later price.
        tierPrices = item?.tierPrices.orEmpty().associate { it.tierId to it.price }
        schemes = runCatching { api.kitchenPrintSchemes() }.getOrDefault(emptyList())
        tiers = runCatching { api.loyaltyTierConfigs() }.getOrDefault(emptyList())
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = !saving && name.trim().isNotEmpty(),
                onClick = {
                    saving = true
                    error = null
                    scope.launch {
                        // Everything inside, including the price check in the request builders,
                        // runs under runCatching. An invalid price or an API error therefore lands
                        // in onFailure rather than escaping the coroutine.
                        runCatching {
                            // Blank tier prices are dropped. For example, {1 to "12.5", 2 to "  "}
                            // becomes {1 to "12.5"}, so clearing a field leaves that tier out of
                            // the payload.
                            val tierPricePayload = tierPrices
                                .mapNotNull { (tierId, value) ->
                                    val trimmed = value.trim()
                                    if (trimmed.isEmpty()) null else tierId to trimmed
                                }
                                .toMap()
                            // A null item means create; otherwise the existing item is updated by
                            // its id. soldOut is passed only on update, so the create options
                            // leave it null.
                            if (item == null) {
                                api.createMenuItem(
                                    menuCreateRequest(
                                        name.trim(),
                                        price,
                                        unit,
                                        categoryId,
                                        MenuItemRequestOptions(
                                            active = active,
                                            sellByWeight = sellByWeight,
                                            imageUrl = imageUrl,
                                            tierPrices = tierPricePayload,
                                            kitchenStationCode = kitchenStationCode.trim(),
                                            kitchenPrintEnabled = kitchenPrintEnabled,
                                            modifierGroupIds = selectedModifierIds.toList(),
                                            kitchenSchemeIds = selectedKitchenSchemeIds.toList(),
                                        ),
                                    ),
                                )
                            } else {
                                // item is a non-null function parameter in this branch, so item.id
                                // is read directly.
                                api.updateMenuItem(
                                    id = item.id,
                                    body = menuUpdateRequest(
                                        name.trim(),
                                        price,
                                        unit,
                                        categoryId,
                                        MenuItemRequestOptions(
                                            active = active,
                                            soldOut = soldOut,
                                            imageUrl = imageUrl,
                                            sellByWeight = sellByWeight,
                                            tierPrices = tierPricePayload,
                                            kitchenStationCode = kitchenStationCode.trim(),
                                            kitchenPrintEnabled = kitchenPrintEnabled,
                                            modifierGroupIds = selectedModifierIds.toList(),
                                            kitchenSchemeIds = selectedKitchenSchemeIds.toList(),
                                        ),
                                    ),
                                )
                            }
                        }
                            .onSuccess { onSaved() }
                            .onFailure {
                                // An exception without a message shows as empty error text.
                                // Resetting saving re-enables both buttons so the user can correct
                                // the form and retry; on success, saving stays true and only
                                // onSaved is called.
                                error = it.message.orEmpty()
                                saving = false
                            }
                    }
                },
            ) {
                Text(stringResource(R.string.common_save))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !saving) {
                Text(stringResource(R.string.common_cancel))
            }
        },
        title = { Text(if (item == null) stringResource(R.string.menu_add) else "编辑菜品") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 480.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.menu_name)) },
                )
                // Price is free text here; it is checked as a number only when save is pressed.
                OutlinedTextField(
                    value = price,
                    onValueChange = { price = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.menu_price)) },
                )
                OutlinedTextField(
                    value = unit,
                    onValueChange = { unit = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.menu_unit)) },
                )
                MediaImageField(
                    api = api,
                    label = stringResource(R.string.media_dish_image),
                    imageUrl = imageUrl,
                    onUrlChange = { imageUrl = it },
                    category = "gallery",
                    aspectRatio = 1f,
                )
                // The category picker appears only when categories exist. Without it, categoryId
                // keeps its seeded value and is sent unchanged.
                if (categories.isNotEmpty()) {
                    // If categoryId is null or matches no listed category, the field shows the
                    // fallback label instead of a category name.
                    val selectedCat = categories.firstOrNull { it.id == categoryId }
                    ExposedDropdownMenuBox(
                        expanded = categoryMenuExpanded,
                        onExpandedChange = { categoryMenuExpanded = it },
                    ) {
                        // The field is read-only with a no-op onValueChange, so the dropdown is
                        // the only way to change the category, and it offers no way back to null.
                        // menuAnchor positions the menu against this field.
                        OutlinedTextField(
                            value = selectedCat?.name ?: "未分类",
                            onValueChange = {},
                            readOnly = true,
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth(),
                            label = { Text(stringResource(R.string.menu_category)) },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = categoryMenuExpanded) },
                        )
                        ExposedDropdownMenu(
                            expanded = categoryMenuExpanded,
                            onDismissRequest = { categoryMenuExpanded = false },
                        ) {
                            // Picking a category stores its id and closes the menu.
                            categories.forEach { category ->
                                DropdownMenuItem(
                                    text = { Text(category.name) },
                                    onClick = {
                                        categoryId = category.id
                                        categoryMenuExpanded = false
                                    },
                                )
                            }
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.menu_active))
                    Switch(checked = active, onCheckedChange = { active = it })
                }
                // The sold-out switch exists only when editing, matching the update-only soldOut
                // option.
                if (item != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(stringResource(R.string.menu_sold_out))
                        Switch(checked = soldOut, onCheckedChange = { soldOut = it })
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("按重量售卖")
                    Switch(checked = sellByWeight, onCheckedChange = { sellByWeight = it })
                }
                Text("厨房", style = MaterialTheme.typography.titleSmall)
                OutlinedTextField(
                    value = kitchenStationCode,
                    onValueChange = { kitchenStationCode = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.kitchen_station)) },
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("启用厨打")
                    Switch(
                        checked = kitchenPrintEnabled,
                        onCheckedChange = { kitchenPrintEnabled = it },
                    )
                }
                // Shows one switch per loaded scheme. Ids already in selectedKitchenSchemeIds that
                // match no loaded scheme get no switch, but they are still sent on save.
                if (schemes.isNotEmpty()) {
                    schemes.forEach { scheme ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(scheme.name, modifier = Modifier.weight(1f))
                            Switch(
                                checked = scheme.id in selectedKitchenSchemeIds,
                                onCheckedChange = { enabled ->
                                    selectedKitchenSchemeIds = if (enabled) {
                                        // Adding or removing an id from the set is idempotent, so
                                        // repeated toggles cannot create duplicates.
                                        selectedKitchenSchemeIds + scheme.id
                                    } else {
                                        selectedKitchenSchemeIds - scheme.id
                                    }
                                },
                            )
                        }
                    }
                }
                // Modifier groups come from the caller rather than being loaded here. As with
                // schemes, selected ids with no matching group are kept and sent.
                if (modifierGroups.isNotEmpty()) {
                    Text("规格加料", style = MaterialTheme.typography.titleSmall)
                    modifierGroups.forEach { group ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(group.name, modifier = Modifier.weight(1f))
                            Switch(
                                checked = group.id in selectedModifierIds,
                                onCheckedChange = { enabled ->
                                    selectedModifierIds = if (enabled) {
                                        selectedModifierIds + group.id
                                    } else {
                                        selectedModifierIds - group.id
                                    }
                                },
                            )
                        }
                    }
                }
                // One price field per loaded tier. Typing stores the raw text under the tier id,
                // and an emptied field stays as an empty string that the save step filters out.
                // Prices for tier ids not in the loaded list are kept and sent too.
                if (tiers.isNotEmpty()) {
                    Text("会员价", style = MaterialTheme.typography.titleSmall)
                    tiers.forEach { tier ->
                        OutlinedTextField(
                            value = tierPrices[tier.id].orEmpty(),
                            onValueChange = { tierPrices = tierPrices + (tier.id to it) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("${tier.displayName}(${tier.discountRate}%)") },
                        )
                    }
                }
                // Shown after a failed save and cleared each time save is pressed.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}

/** The dialog's optional fields, shared by the create and the update request. */
internal data class MenuItemRequestOptions(
    val active: Boolean,
    val soldOut: Boolean? = null,
    val sellByWeight: Boolean,
    val imageUrl: String,
    val tierPrices: Map<Int, String>,
    val kitchenStationCode: String,
    val kitchenPrintEnabled: Boolean,
    val modifierGroupIds: List<Int>,
    val kitchenSchemeIds: List<Int>,
)

// The price must be a number; a blank or unreadable one stops the save with this message.
private fun checkedPrice(price: String): String {
    /**
     * For example, " 12.50 " passes and comes back as "12.50", while "abc" or an empty field makes
     * require throw IllegalArgumentException. The dialog's onFailure then shows that exception's
     * message.
     */
    val trimmed = price.trim()
    require(trimmed.toBigDecimalOrNull() != null) { "请输入有效价格" }
    return trimmed
}

/**
 * Builds the create body. A blank image URL or kitchen station code becomes null. The image URL is
 * trimmed here, while the station code arrives already trimmed from the dialog.
 */
internal fun menuCreateRequest(
    name: String,
    price: String,
    unit: String,
    categoryId: Int?,
    options: MenuItemRequestOptions,
) = MenuItemCreateBody(
    name = name,
    price = checkedPrice(price),
    unit = unit,
    categoryId = categoryId,
    isActive = options.active,
    sellByWeight = options.sellByWeight,
    imageUrl = options.imageUrl.trim().ifBlank { null },
    tierPrices = options.tierPrices.map { (tierId, value) -> MenuTierPriceBody(tierId, value) },
    kitchenStationCode = options.kitchenStationCode.ifBlank { null },
    kitchenPrintEnabled = options.kitchenPrintEnabled,
    modifierGroupIds = options.modifierGroupIds,
    kitchenSchemeIds = options.kitchenSchemeIds,
)

/**
 * Builds the update body. Unlike the create body, the trimmed image URL and the station code are
 * sent as given even when blank, and soldOut is passed through. Both builders turn the tier price
 * map into one MenuTierPriceBody per entry, in the map's iteration order.
 */
internal fun menuUpdateRequest(
    name: String,
    price: String,
    unit: String,
    categoryId: Int?,
    options: MenuItemRequestOptions,
) = MenuItemPatchBody(
    name = name,
    price = checkedPrice(price),
    unit = unit,
    categoryId = categoryId,
    isActive = options.active,
    soldOut = options.soldOut,
    sellByWeight = options.sellByWeight,
    imageUrl = options.imageUrl.trim(),
    tierPrices = options.tierPrices.map { (tierId, value) -> MenuTierPriceBody(tierId, value) },
    kitchenStationCode = options.kitchenStationCode,
    kitchenPrintEnabled = options.kitchenPrintEnabled,
    modifierGroupIds = options.modifierGroupIds,
    kitchenSchemeIds = options.kitchenSchemeIds,
)

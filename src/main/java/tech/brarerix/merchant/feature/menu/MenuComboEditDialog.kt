/*
 * Renders a modal editor that creates or updates a menu combo through MerchantConsoleApi. Every
 * field lives in remembered Compose state, seeded from the given combo or, for a new combo, from
 * blanks and defaultScope. A keyed effect fills in tier prices and fetches the loyalty tier list.
 * The included-dish rows are a snapshot state list of drafts that each row's callbacks replace by
 * index. Save turns the drafts into line bodies, builds one upsert body carrying tier prices,
 * sends it as a create when combo is null or an update otherwise, and calls onSaved only on
 * success.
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
import androidx.compose.runtime.LaunchedEffect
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
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.models.MenuCategoryItem
import tech.brarerix.merchant.core.models.MenuComboUpsertBody
import tech.brarerix.merchant.core.models.MenuComboLineBody
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.models.MenuTierPriceBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.ui.MediaImageField

/**
 * The dialog never closes itself: onDismiss is called from an outside tap and from the cancel
 * button, and onSaved fires after a successful save without onDismiss being called.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuComboEditDialog(
    api: MerchantConsoleApi,
    combo: MenuComboRecord?,
    defaultScope: String,
    lockScope: Boolean = false,
    categories: List<MenuCategoryItem>,
    menuItems: List<MenuItemRecord>,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    // These remembers have no key, so they read combo only on first composition; passing another
    // combo to a dialog already on screen keeps the old text while the effect below reloads tier
    // prices.
    var name by remember { mutableStateOf(combo?.name ?: "") }
    // Price is kept as the raw typed string and is sent trimmed but otherwise unchecked.
    var price by remember { mutableStateOf(combo?.price ?: "") }
    var description by remember { mutableStateOf(combo?.description ?: "") }
    var imageUrl by remember { mutableStateOf(combo?.imageUrl ?: "") }
    var categoryId by remember { mutableStateOf(combo?.categoryId) }
    var comboScope by remember { mutableStateOf(combo?.comboScope ?: defaultScope) }
    var banquetTier by remember { mutableStateOf(combo?.banquetTableTier ?: "") }
    // With no combo the expression is true, so a new combo starts active.
    var active by remember { mutableStateOf((combo?.isActive ?: true) != false) }
    // Keyed by tier id with the typed price text as value; it is filled by the effect below, not
    // here.
    var tierPrices by remember { mutableStateOf<Map<Int, String>>(emptyMap()) }
    var tiers by remember { mutableStateOf<List<LoyaltyTierConfigRecord>>(emptyList()) }
    // When the combo has no lines, one empty draft is added so the editor always shows a row. A
    // line's note falls back to specLabel and then to empty, and a missing qty becomes "1".
    val lines = remember {
        mutableStateListOf<ComboLineDraft>().apply {
            val source = combo?.lines ?: emptyList()
            if (source.isEmpty()) {
                add(ComboLineDraft())
            } else {
                source.forEach { line ->
                    add(
                        ComboLineDraft(
                            menuItemId = line.menuItemId,
                            name = line.name,
                            note = line.note ?: line.specLabel.orEmpty(),
                            qty = (line.qty ?: 1).toString(),
                        ),
                    )
                }
            }
        }
    }
    // Open flags for the scope, banquet tier and category pickers; each row's item picker keeps
    // its own flag further down.
    var categoryMenu by remember { mutableStateOf(false) }
    var scopeMenu by remember { mutableStateOf(false) }
    var tierMenu by remember { mutableStateOf(false) }
    // Saving disables the save button while a request is in flight; error holds the message shown
    // at the bottom of the form.
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on the combo id, so it reruns when a different combo, or none, is passed. Tier prices
    // become a map, so tier 2 priced "38" gives {2="38"}. A failed tier fetch is caught and
    // becomes an empty list, which hides the member-price section while any loaded prices are
    // still sent on save.
    LaunchedEffect(combo?.id) {
        tierPrices = (combo?.tierPrices ?: emptyList()).associate { it.tierId to it.price }
        tiers = runCatching { api.loyaltyTierConfigs() }.getOrDefault(emptyList())
    }

    // The content column is capped at 520 dp and scrolls, so a long list of rows stays inside the
    // dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                if (combo == null) stringResource(R.string.menu_add_combo)
                else stringResource(R.string.menu_edit_combo),
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Save stays disabled while this name is blank; it is trimmed when sent.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(R.string.menu_combo_name)) },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = price,
                    onValueChange = { price = it },
                    label = { Text(stringResource(R.string.menu_price)) },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text(stringResource(R.string.menu_combo_desc)) },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The chosen image is kept as a URL string, and a blank value is sent as null on
                // save.
                MediaImageField(
                    api = api,
                    label = stringResource(R.string.media_dish_image),
                    imageUrl = imageUrl,
                    onUrlChange = { imageUrl = it },
                    category = "gallery",
                    aspectRatio = 1f,
                )
                // With lockScope set the picker is hidden and save always sends defaultScope,
                // whatever scope the combo was loaded with.
                if (!lockScope) {
                    ExposedDropdownMenuBox(expanded = scopeMenu, onExpandedChange = { scopeMenu = it }) {
                        OutlinedTextField(
                            value = menuComboScopeLabel(comboScope),
                            onValueChange = {},
                            readOnly = true,
                            label = { Text(stringResource(R.string.menu_combo_scope)) },
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth(),
                        )
                        ExposedDropdownMenu(expanded = scopeMenu, onDismissRequest = { scopeMenu = false }) {
                            // The four offered scopes. A stored scope outside this list still
                            // shows, through the label function's fallback, but cannot be chosen
                            // again once changed.
                            listOf(
                                "all",
                                MENU_SPEC_SCOPE_TAKEOUT,
                                MENU_SPEC_SCOPE_DELIVERY,
                                "dine_in",
                            ).forEach { s ->
                                DropdownMenuItem(
                                    text = { Text(menuComboScopeLabel(s)) },
                                    onClick = {
                                        comboScope = s
                                        // The banquet tier only applies outside dine-in
                                        if (s == "dine_in") banquetTier = ""
                                        scopeMenu = false
                                    },
                                )
                            }
                        }
                    }
                }
                // Shown for every scope except dine_in. The field takes free text, and its menu
                // offers only the dash entry, which clears it.
                if (comboScope != "dine_in") {
                    ExposedDropdownMenuBox(expanded = tierMenu, onExpandedChange = { tierMenu = it }) {
                        OutlinedTextField(
                            value = banquetTier,
                            onValueChange = { banquetTier = it },
                            label = { Text(stringResource(R.string.menu_banquet_tier)) },
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth(),
                        )
                        ExposedDropdownMenu(expanded = tierMenu, onDismissRequest = { tierMenu = false }) {
                            DropdownMenuItem(
                                text = { Text("—") },
                                onClick = {
                                    banquetTier = ""
                                    tierMenu = false
                                },
                            )
                        }
                    }
                }
                // Without categories the picker is hidden and categoryId keeps whatever the combo
                // had. The field shows a dash when the id is null or matches no category.
                if (categories.isNotEmpty()) {
                    ExposedDropdownMenuBox(expanded = categoryMenu, onExpandedChange = { categoryMenu = it }) {
                        OutlinedTextField(
                            value = categories.firstOrNull { it.id == categoryId }?.name ?: "—",
                            onValueChange = {},
                            readOnly = true,
                            label = { Text(stringResource(R.string.menu_category)) },
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth(),
                        )
                        ExposedDropdownMenu(expanded = categoryMenu, onDismissRequest = { categoryMenu = false }) {
                            // The dash entry clears the category, so the combo is saved without
                            // one.
                            DropdownMenuItem(
                                text = { Text("—") },
                                onClick = {
                                    categoryId = null
                                    categoryMenu = false
                                },
                            )
                            categories.forEach { c ->
                                DropdownMenuItem(
                                    text = { Text(c.name) },
                                    onClick = {
                                        categoryId = c.id
                                        categoryMenu = false
                                    },
                                )
                            }
                        }
                    }
                }
                Text(
                    stringResource(R.string.menu_combo_lines),
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    stringResource(R.string.menu_combo_lines_hint),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall,
                )
                // Each row's callbacks write a copy of the draft captured at composition back to
                // its index, and replacing the list element triggers recomposition. The
                // item-picker flag is remembered against line.key, so it resets whenever a draft
                // with another key occupies this position.
                lines.forEachIndexed { index, line ->
                    var itemMenu by remember(line.key) { mutableStateOf(false) }
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        ExposedDropdownMenuBox(expanded = itemMenu, onExpandedChange = { itemMenu = it }) {
                            // Shows the name of the linked menu item, or a dash when the row has
                            // no id or its id is not in menuItems.
                            OutlinedTextField(
                                value = menuItems.firstOrNull { it.id == line.menuItemId }?.name ?: "—",
                                onValueChange = {},
                                readOnly = true,
                                modifier = Modifier
                                    .menuAnchor()
                                    .fillMaxWidth(),
                            )
                            ExposedDropdownMenu(expanded = itemMenu, onDismissRequest = { itemMenu = false }) {
                                // Picking an item sets both the id and the row name; the name can
                                // then be edited without changing the id.
                                menuItems.forEach { item ->
                                    DropdownMenuItem(
                                        text = { Text(item.name) },
                                        onClick = {
                                            lines[index] = line.copy(menuItemId = item.id, name = item.name)
                                            itemMenu = false
                                        },
                                    )
                                }
                            }
                        }
                        // The row name decides whether the row is saved: a row whose trimmed name
                        // is blank is dropped on save even when an item id is set.
                        OutlinedTextField(
                            value = line.name,
                            onValueChange = { lines[index] = line.copy(name = it) },
                            label = { Text("菜品名称") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(
                                value = line.note,
                                onValueChange = { lines[index] = line.copy(note = it) },
                                label = { Text("备注") },
                                modifier = Modifier.weight(1f),
                            )
                            // Only digits are kept, so typing "2x" leaves "2"; an empty or zero
                            // quantity is turned into 1 on save.
                            OutlinedTextField(
                                value = line.qty,
                                onValueChange = { q ->
                                    lines[index] = line.copy(qty = q.filter(Char::isDigit))
                                },
                                label = { Text("数量") },
                                modifier = Modifier.weight(0.45f),
                            )
                        }
                        // Removal is offered only when there are two or more rows, so the list
                        // never drops below one row.
                        if (lines.size > 1) {
                            TextButton(onClick = { lines.removeAt(index) }) { Text("移除此行") }
                        }
                    }
                }
                // Appends an empty draft, which stays out of the saved lines until it is given a
                // name.
                TextButton(onClick = {
                    lines.add(ComboLineDraft())
                }) {
                    Text("+ 添加菜品")
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.menu_active))
                    Switch(checked = active, onCheckedChange = { active = it })
                }
                // One field per fetched tier, prefilled from tierPrices; each edit adds or
                // replaces that tier's entry in a new map, which triggers recomposition.
                if (tiers.isNotEmpty()) {
                    Text("会员价", style = MaterialTheme.typography.titleSmall)
                    tiers.forEach { tier ->
                        val v = tierPrices[tier.id] ?: ""
                        OutlinedTextField(
                            value = v,
                            onValueChange = { tierPrices = tierPrices + (tier.id to it) },
                            label = { Text(tier.displayName) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
                // Set by the empty-lines check and by a failed save.
                error?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !saving && name.isNotBlank(),
                onClick = {
                    val lineBodies = lines.mapNotNull { line ->
                        val lineName = line.name.trim()
                        // For example, name " Rice " with qty "" gives name "Rice" and qty 1, and
                        // qty "007" gives 7. A digit string too large for Int fails toIntOrNull
                        // and also becomes 1, and blank notes are sent as null.
                        if (lineName.isEmpty()) {
                            null
                        } else {
                            MenuComboLineBody(
                                menuItemId = line.menuItemId,
                                name = lineName,
                                qty = (line.qty.toIntOrNull() ?: 1).coerceAtLeast(1),
                                note = line.note.trim().ifBlank { null },
                            )
                        }
                    }
                    if (lineBodies.isEmpty()) {
                        // This check runs before saving is set, so the button stays enabled and
                        // the message stays until a later attempt changes it.
                        error = "请至少添加一道包含菜品"
                        return@TextButton
                    }
                    saving = true
                    scope.launch {
                        // Description is sent untrimmed. sortOrder keeps the existing value, or 0
                        // for a new combo.
                        val body = MenuComboUpsertBody(
                            name = name.trim(),
                            price = price.trim(),
                            categoryId = categoryId,
                            description = description,
                            imageUrl = imageUrl.trim().ifBlank { null },
                            comboScope = if (lockScope) defaultScope else comboScope,
                            banquetTableTier = banquetTier.trim().ifBlank { null },
                            sortOrder = combo?.sortOrder ?: 0,
                            isActive = active,
                            lines = lineBodies,
                        )
                        // Tier prices travel in the combo body; blank prices are left out, which
                        // clears them.
                        val withTiers = body.copy(
                            tierPrices = tierPrices.mapNotNull { (tierId, value) ->
                                value.trim().ifBlank { null }?.let { MenuTierPriceBody(tierId, it) }
                            },
                        )
                        // A null combo means create, otherwise update. On failure the message is
                        // shown and saving is cleared so the user can retry. On success saving
                        // stays true, which keeps the button disabled until the caller acts on
                        // onSaved.
                        runCatching {
                            if (combo == null) api.createMenuCombo(withTiers) else api.updateMenuCombo(combo.id, withTiers)
                        }.fold(
                            onSuccess = { onSaved() },
                            onFailure = {
                                error = "保存失败"
                                saving = false
                            },
                        )
                    }
                },
            ) { Text(stringResource(R.string.common_save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) }
        },
    )
}

/**
 * Stored scope values for takeout and delivery, shared by the scope picker and
 * menuComboScopeLabel; the "all" and "dine_in" values are written inline at each use.
 */
internal const val MENU_SPEC_SCOPE_TAKEOUT = "takeout"
internal const val MENU_SPEC_SCOPE_DELIVERY = "delivery"

// The label of a combo scope in the scope picker; an unknown scope reads as banquet.
internal fun menuComboScopeLabel(scope: String): String = when (scope) {
    "all" -> "通用"
    MENU_SPEC_SCOPE_TAKEOUT -> "外带"
    MENU_SPEC_SCOPE_DELIVERY -> "外卖"
    "dine_in" -> "堂食"
    else -> "宴会"
}

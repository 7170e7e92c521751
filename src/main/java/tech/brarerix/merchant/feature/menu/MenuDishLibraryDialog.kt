/*
 * Shows a dialog where a merchant picks dish templates from a shared library and imports them into
 * their menu through MerchantConsoleApi. On first composition it fetches cuisines and dishes
 * concurrently. A dropdown then narrows the visible list by cuisine code, while the set of
 * selected dish ids persists across filter changes. Dishes already in the merchant menu are listed
 * but cannot be picked, and select-all acts only on the visible importable ones. Import sends the
 * selected ids, clears the selection on success and hands a summary built from string templates to
 * onImported; failures appear as inline error text.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.CuisineDishTemplateRecord
import tech.brarerix.merchant.core.models.CuisineLibraryRecord
import tech.brarerix.merchant.core.models.MenuItemsFromLibraryBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * All state lives in remember, so it lasts only while the dialog stays in composition. Closing is
 * left to the caller through onDismiss; a successful import does not close the dialog by itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuDishLibraryDialog(
    api: MerchantConsoleApi,
    onDismiss: () -> Unit,
    onImported: (String) -> Unit,
) {
    var cuisines by remember { mutableStateOf<List<CuisineLibraryRecord>>(emptyList()) }
    var allDishes by remember { mutableStateOf<List<CuisineDishTemplateRecord>>(emptyList()) }
    // Null means all cuisines. A blank code also shows every dish, because visibleDishes treats it
    // like null.
    var filterCuisineCode by remember { mutableStateOf<String?>(null) }
    var cuisineMenuExpanded by remember { mutableStateOf(false) }
    // Holds ids from any cuisine, not just the visible ones, so picks made under one filter are
    // still imported after switching to another.
    var selectedDishIds by remember { mutableStateOf<Set<Int>>(emptySet()) }
    // Starts true so the spinner shows on the first frame, before the effect below has run.
    var loading by remember { mutableStateOf(true) }
    var importing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // With filterCuisineCode "A" and dishes coded A, B, A, only the two A dishes remain; with null
    // or "" the full list is returned unchanged.
    val visibleDishes = remember(allDishes, filterCuisineCode) {
        filterCuisineCode
            ?.takeIf { it.isNotBlank() }
            ?.let { code -> allDishes.filter { it.cuisineCode == code } }
            ?: allDishes
    }
    val importableVisible = remember(visibleDishes) {
        visibleDishes.filter { it.inMerchantMenu != true }
    }
    // With importable ids {1, 2} and a selection of {1, 2, 7}, this is true; it is false when
    // there are no importable visible dishes, so the checkbox never shows as checked over an empty
    // set.
    val allImportableSelected = remember(importableVisible, selectedDishIds) {
        importableVisible.isNotEmpty() &&
            importableVisible.map { it.id }.toSet().let { ids ->
                ids.isNotEmpty() && selectedDishIds.containsAll(ids)
            }
    }

    // The Unit key runs this once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        loading = true
        error = null
        runCatching {
            coroutineScope {
                // Both requests run in parallel inside coroutineScope. If either one throws, the
                // other is cancelled and the exception reaches runCatching, so one error message
                // covers both. Cuisines may already be set when the dishes request fails.
                val cuisinesDeferred = async { api.listMenuDishLibraryCuisines() }
                val dishesDeferred = async { api.listMenuDishLibraryDishes() }
                cuisines = cuisinesDeferred.await()
                allDishes = dishesDeferred.await()
            }
        }.onFailure { error = it.message ?: "加载失败" }
        // Cleared after success or failure. After a failure, allDishes stays empty and the body
        // falls through to the empty-list text with the error below it.
        loading = false
    }

    // Keeps only the selected ids that are still among the given dishes. Callers pass every loaded
    // dish, so picks made under another cuisine survive a switch.
    fun pruneSelection(dishes: List<CuisineDishTemplateRecord>) {
        val allowed = dishes.map { it.id }.toSet()
        selectedDishIds = selectedDishIds.intersect(allowed)
    }

    // When the code matches a cuisine, the label reads name plus count, for example "Soups（0）"
    // when dishCount is null. A code with no match falls back to the all-cuisines label while the
    // filter still applies.
    val cuisineLabel = filterCuisineCode
        ?.let { code -> cuisines.find { it.code == code } }
        ?.let { "${it.name}（${it.dishCount ?: 0}）" }
        ?: stringResource(R.string.menu_dish_library_all_cuisines)
    val importResultTemplate = stringResource(R.string.menu_dish_library_import_result)
    val importCategoriesTemplate = stringResource(R.string.menu_dish_library_import_categories)
    val importBomTemplate = stringResource(R.string.menu_dish_library_import_bom)
    // Used only when the thrown exception carries no message.
    val importFailedText = "导入失败"

    // The confirm button is enabled only while no import is running and at least one dish is
    // selected, which prevents duplicate or empty submissions.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    importing = true
                    scope.launch {
                        // Clears any message from an earlier failed attempt before retrying.
                        error = null
                        runCatching {
                            // The selection is read when the coroutine runs, so it includes every
                            // pick across cuisines, including dishes hidden by the current filter.
                            val result = api.importMenuItemsFromLibrary(
                                MenuItemsFromLibraryBody(dishIds = selectedDishIds.toList()),
                            )
                            selectedDishIds = emptySet()
                            // stringResource cannot run inside the coroutine, so the templates
                            // were read during composition. With categoriesCreated = 3, the
                            // categories template has its %d set to "3", and that text replaces
                            // %categories%. The %bom% placeholder is filled the same way from
                            // bomApplied. Dishes already in the menu are matched, not created: they
                            // count as skipped. A missing count reads 0.
                            onImported(
                                importResultTemplate
                                    .replace("%dishes%", (result.dishesCreated ?: 0).toString())
                                    .replace("%categories%", importCategoriesTemplate.replace("%d", (result.categoriesCreated ?: 0).toString()))
                                    .replace("%dishOptions%", (result.dishOptionsCreated ?: 0).toString())
                                    .replace("%optionValues%", (result.dishOptionValuesCreated ?: 0).toString())
                                    .replace("%categoryOptions%", (result.categoryOptionsCreated ?: 0).toString())
                                    .replace("%categoryOptionValues%", (result.categoryOptionValuesCreated ?: 0).toString())
                                    .replace("%bom%", importBomTemplate.replace("%d", (result.bomApplied ?: 0).toString()))
                                    .replace("%skipped%", (result.dishesMatched ?: 0).toString()),
                            )
                        }.onFailure {
                            // The selection is left as it was, so the same dishes can be retried.
                            error = it.message ?: importFailedText
                        }
                        // Runs after either outcome and re-enables the button.
                        importing = false
                    }
                },
                enabled = !importing && selectedDishIds.isNotEmpty(),
            ) {
                // Swaps the label for a small spinner while the request is in flight.
                if (importing) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.menu_dish_library_import))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) }
        },
        title = { Text(stringResource(R.string.menu_dish_library_title)) },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 520.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    stringResource(R.string.menu_dish_library_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                when {
                    // The spinner shows only while the first load is pending. After any outcome,
                    // the filter and list take over, even if they are empty.
                    loading && allDishes.isEmpty() -> {
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 24.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top,
                        ) {
                            CircularProgressIndicator(Modifier.size(28.dp))
                        }
                    }
                    else -> {
                        ExposedDropdownMenuBox(
                            expanded = cuisineMenuExpanded,
                            onExpandedChange = { cuisineMenuExpanded = it },
                        ) {
                            // This read-only field only displays the current filter and opens the
                            // menu; typing changes nothing.
                            OutlinedTextField(
                                value = cuisineLabel,
                                onValueChange = {},
                                readOnly = true,
                                label = { Text(stringResource(R.string.menu_dish_library_filter)) },
                                trailingIcon = {
                                    ExposedDropdownMenuDefaults.TrailingIcon(
                                        expanded = cuisineMenuExpanded,
                                        modifier = Modifier.menuAnchor(),
                                    )
                                },
                                modifier = Modifier.fillMaxWidth().menuAnchor(),
                                singleLine = true,
                            )
                            ExposedDropdownMenu(
                                expanded = cuisineMenuExpanded,
                                onDismissRequest = { cuisineMenuExpanded = false },
                            ) {
                                // Resetting to null shows every dish again and turns the cuisine
                                // names back on in row subtitles.
                                DropdownMenuItem(
                                    text = { Text(stringResource(R.string.menu_dish_library_all_cuisines)) },
                                    onClick = {
                                        filterCuisineCode = null
                                        pruneSelection(allDishes)
                                        cuisineMenuExpanded = false
                                    },
                                )
                                cuisines.forEach { cuisine ->
                                    DropdownMenuItem(
                                        text = {
                                            Text(cuisine.name + "（${cuisine.dishCount ?: 0}）")
                                        },
                                        onClick = {
                                            filterCuisineCode = cuisine.code
                                            pruneSelection(allDishes)
                                            cuisineMenuExpanded = false
                                        },
                                    )
                                }
                            }
                        }
                        // The whole row is hidden when every visible dish is already in the menu
                        // or the list is empty.
                        if (importableVisible.isNotEmpty()) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // If visible importable ids are {1, 2} and the selection
                                        // is {2, 9}, not all are selected, so the result is {1, 2,
                                        // 9}; clicking again gives {9}. Selections outside the
                                        // current view are never touched.
                                        val importableIds = importableVisible.map { it.id }.toSet()
                                        selectedDishIds = if (allImportableSelected) {
                                            selectedDishIds - importableIds
                                        } else {
                                            selectedDishIds + importableIds
                                        }
                                    }
                                    .padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Uses the same toggle rule as the row click, so tapping the box
                                // and tapping the text behave alike.
                                Checkbox(
                                    checked = allImportableSelected,
                                    onCheckedChange = {
                                        val importableIds = importableVisible.map { it.id }.toSet()
                                        selectedDishIds = if (allImportableSelected) {
                                            selectedDishIds - importableIds
                                        } else {
                                            selectedDishIds + importableIds
                                        }
                                    },
                                )
                                Text(
                                    stringResource(R.string.menu_dish_library_select_all),
                                    modifier = Modifier.weight(1f),
                                )
                                // Counts the whole selection, including picks hidden by the
                                // current filter, so this number can exceed the visible rows.
                                Text(
                                    stringResource(R.string.menu_dish_library_selected, selectedDishIds.size),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        // Reached both when the filter matches nothing and when loading failed.
                        if (visibleDishes.isEmpty()) {
                            Text(
                                stringResource(R.string.menu_empty),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(vertical = 12.dp),
                            )
                        } else {
                            // Caps the list at 320dp inside the 520dp column, leaving room for the
                            // hint, filter, select-all row and error text.
                            LazyColumn(
                                modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // Dish ids serve as LazyColumn keys, which must be distinct within
                                // the list.
                                items(visibleDishes, key = { it.id }) { dish ->
                                    val alreadyInMenu = dish.inMerchantMenu == true
                                    val selected = dish.id in selectedDishIds
                                    // Cuisine names are shown only in the unfiltered view, where
                                    // rows from different cuisines are mixed.
                                    DishLibraryRow(
                                        record = dish,
                                        showCuisine = filterCuisineCode == null,
                                        checked = selected,
                                        onClick = {
                                            if (alreadyInMenu) return@DishLibraryRow
                                            selectedDishIds = if (selected) {
                                                selectedDishIds - dish.id
                                            } else {
                                                selectedDishIds + dish.id
                                            }
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
                error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                }
            }
        },
    )
}

/**
 * Renders one library dish. Dishes already in the menu get a check icon in place of the checkbox,
 * lighter text and a disabled click, so they cannot be selected here.
 */
@Composable
private fun DishLibraryRow(
    record: CuisineDishTemplateRecord,
    showCuisine: Boolean,
    checked: Boolean,
    onClick: () -> Unit,
) {
    val inMerchantMenu = record.inMerchantMenu == true
    // Joins the non-blank parts with " · " only between parts. For example, cuisine "A" (shown),
    // blank categoryPath, categoryName "B", price "12.00" and already in the menu give "A · B ·
    // ¥12.00 · " followed by the in-menu label.
    val subtitle = buildString {
        if (showCuisine) {
            record.cuisineName?.takeIf { it.isNotBlank() }?.let { append(it) }
        }
        // The category name is used only when categoryPath is null or blank. The branch that
        // appends the path yields a non-null builder, so the elvis does not also add the name.
        record.categoryPath?.takeIf { it.isNotBlank() }?.let {
            if (isNotEmpty()) append(" · ")
            append(it)
        } ?: record.categoryName?.takeIf { it.isNotBlank() }?.let {
            if (isNotEmpty()) append(" · ")
            append(it)
        }
        // The price is a string and is shown as given, after a yuan sign; a blank price is left
        // out.
        record.defaultPrice?.takeIf { it.isNotBlank() }?.let {
            if (isNotEmpty()) append(" · ")
            append("¥${record.defaultPrice}")
        }
        if (inMerchantMenu) {
            if (isNotEmpty()) append(" · ")
            append(stringResource(R.string.menu_dish_library_in_menu))
        }
    }
    // Clicks are disabled for dishes already in the menu. The caller's onClick also returns early
    // for them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !inMerchantMenu, onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        DishLibraryThumbnail(url = record.imageUrl)
        // Shows a check icon in place of the checkbox, so already-imported dishes do not look
        // selectable.
        if (inMerchantMenu) {
            Icon(
                imageVector = Icons.Outlined.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            Checkbox(checked = checked, onCheckedChange = { onClick() })
        }
        Column(Modifier.weight(1f)) {
            // Medium weight marks selectable dishes; those already in the menu use normal weight.
            Text(
                record.name,
                fontWeight = if (inMerchantMenu) FontWeight.Normal else FontWeight.Medium,
            )
            if (subtitle.isNotBlank()) {
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Draws a 40dp rounded thumbnail, or a filled placeholder of the same size and shape so rows stay
 * aligned when there is no image.
 */
@Composable
private fun DishLibraryThumbnail(url: String?) {
    val modifier = Modifier
        .size(40.dp)
        .clip(RoundedCornerShape(8.dp))
    // Null, empty and whitespace-only URLs all become empty and take the placeholder branch.
    val normalized = url?.trim().orEmpty()
    if (normalized.isNotEmpty()) {
        AsyncImage(
            model = normalized,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = modifier,
        )
    } else {
        // The placeholder uses the same clipped modifier as the image, so it has the same rounded
        // corners.
        Box(modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant))
    }
}

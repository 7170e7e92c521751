/*
 * Shows a merchant's packages in a filterable list and opens a full-screen editor to create or
 * change one. PackagesScreen keeps its state (filter, list, error, loading flag and which package
 * is open) in remembered MutableState objects and passes them to reload, which fetches
 * api.packages for the current filter and writes the result back into the same state. A filter
 * change reruns reload through LaunchedEffect, while the refresh button, the error pane and a
 * successful save call it directly. Write controls appear only when canWrite is true: card buttons
 * pass the shared state to TogglePackageAction and DeletePackageAction, and PackageEditDialog
 * loads services, collects the form and calls createPackage or updatePackage before onSaved closes
 * it and reloads.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MerchantPackageItem
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.PackageUpdateBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PackagesScreen(api: MerchantConsoleApi, canWrite: Boolean, onBack: () -> Unit) {
    // A null status means no filter. The value is read by reload at request time and is also the
    // key of the LaunchedEffect below, so changing it starts a new fetch.
    val status = remember { mutableStateOf<String?>(null) }
    val packages = remember { mutableStateOf<List<MerchantPackageItem>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // Starts true so the first frame shows the loading box rather than the empty-list pane before
    // the first response arrives.
    val loading = remember { mutableStateOf(true) }
    // The edit dialog opens when this is non-null or when creating is true. A non-null value is
    // the package being edited, and both flags are cleared together when the dialog closes.
    val editing = remember { mutableStateOf<MerchantPackageItem?>(null) }
    val creating = remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Runs on first composition and again each time status.value changes. reload only launches a
    // child coroutine in scope, so the effect itself returns at once and is not what gets
    // cancelled when the key changes.
    LaunchedEffect(status.value) { reload(scope, loading, error, api, status, packages) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.packages_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.common_back))
                    }
                },
                actions = {
                    if (canWrite) {
                        // Only users with write access get the add action, which opens the dialog
                        // in create mode with no item.
                        IconButton(onClick = { creating.value = true }) {
                            Icon(Icons.Filled.Add, stringResource(R.string.packages_add))
                        }
                    }
                    IconButton(onClick = { reload(scope, loading, error, api, status, packages) }) {
                        Icon(Icons.Filled.Refresh, stringResource(R.string.common_refresh))
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        when {
            // The full-screen loader appears only for a load with nothing to show yet. Once a list
            // exists, later loads keep it on screen.
            loading.value && packages.value.isEmpty() && error.value == null -> BoxLoading(Modifier.padding(padding))
            // The error replaces the screen only when there is no list. If packages were loaded
            // before, a later failure leaves the old list visible and this branch does not show
            // the error.
            error.value != null && packages.value.isEmpty() ->
                ErrorPane(error.value!!, Modifier.padding(padding), { reload(scope, loading, error, api, status, packages) })
            else -> {
                Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Choosing "all" sets status to null, which changes the LaunchedEffect key
                        // and refetches without a filter.
                        item {
                            FilterChip(
                                selected = status.value == null,
                                onClick = { status.value = null },
                                label = { Text(stringResource(R.string.filter_all)) },
                            )
                        }
                        // The filter is passed to api.packages as "active" or "inactive". A null
                        // status means no filter.
                        item {
                            FilterChip(
                                selected = status.value == "active",
                                onClick = { status.value = "active" },
                                label = { Text(stringResource(R.string.filter_active)) },
                            )
                        }
                        item {
                            FilterChip(
                                selected = status.value == "inactive",
                                onClick = { status.value = "inactive" },
                                label = { Text(stringResource(R.string.filter_inactive)) },
                            )
                        }
                    }
                    // The empty state reuses ErrorPane. Its action opens the create dialog for
                    // writers and refetches for read-only users.
                    if (packages.value.isEmpty()) {
                        ErrorPane(
                            stringResource(R.string.packages_empty),
                            Modifier.padding(16.dp),
                            { if (canWrite) creating.value = true else reload(scope, loading, error, api, status, packages) },
                        )
                    } else {
                        LazyColumn(
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Items are keyed by package id so each card's remembered actions stay
                            // with their package when the list changes. LazyColumn requires these
                            // keys to be unique within the list.
                            items(packages.value, key = { it.id }) { item ->
                                val statusColor = if (item.isActive) {
                                    // Active packages use the tertiary colour and inactive ones
                                    // use outline. The colour applies only to the status label in
                                    // the header row.
                                    MaterialTheme.colorScheme.tertiary
                                } else {
                                    MaterialTheme.colorScheme.outline
                                }
                                // The card is clickable only with write access, so read-only users
                                // cannot open the editor by tapping it.
                                ElevatedCard(
                                    onClick = { editing.value = item },
                                    enabled = canWrite,
                                    elevation = CardDefaults.elevatedCardElevation(1.dp),
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Column(
                                        modifier = Modifier.padding(12.dp),
                                        verticalArrangement = Arrangement.spacedBy(6.dp),
                                    ) {
                                        Row(
                                            verticalAlignment = Alignment.CenterVertically,
                                            modifier = Modifier.fillMaxWidth(),
                                        ) {
                                            // A null nameUg is shown as an empty label, and the
                                            // spacer after it still keeps an 8dp gap before the
                                            // display name.
                                            Text(
                                                item.nameUg.orEmpty(),
                                                style = MaterialTheme.typography.labelMedium,
                                                color = MaterialTheme.colorScheme.primary,
                                            )
                                            Spacer(Modifier.width(8.dp))
                                            // The weight lets the display name take all remaining
                                            // width, which pushes the status text to the end of
                                            // the row.
                                            Text(
                                                item.displayName,
                                                style = MaterialTheme.typography.titleSmall,
                                                modifier = Modifier.weight(1f),
                                            )
                                            Text(
                                                if (item.isActive) {
                                                    stringResource(R.string.filter_active)
                                                } else {
                                                    stringResource(R.string.filter_inactive)
                                                },
                                                color = statusColor,
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                        // The description row is left out entirely when it is null
                                        // or blank, and long text is cut to two lines.
                                        if (!item.description.isNullOrBlank()) {
                                            Text(
                                                item.description.orEmpty(),
                                                style = MaterialTheme.typography.bodySmall,
                                                maxLines = 2,
                                            )
                                        }
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            // A missing price is shown as the currency sign
                                            // followed by a dash, for example "¥—", instead of
                                            // "¥null".
                                            Text(
                                                "¥${item.packagePrice ?: "—"}",
                                                style = MaterialTheme.typography.titleMedium,
                                                color = MaterialTheme.colorScheme.primary,
                                            )
                                            // The featured chip has an empty click handler, so it
                                            // acts only as a badge.
                                            if (item.isFeatured) {
                                                AssistChip(
                                                    onClick = {},
                                                    label = { Text(stringResource(R.string.common_featured)) },
                                                )
                                            }
                                        }

                                        if (canWrite) {
                                            Row(
                                                modifier = Modifier.fillMaxWidth(),
                                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                            ) {
                                                OutlinedButton(
                                                    onClick = { editing.value = item },
                                                    modifier = Modifier.weight(1f),
                                                ) { Text(stringResource(R.string.packages_edit)) }
                                                // The toggle handler is remembered per item, so it
                                                // is rebuilt only when the item changes. It captures
                                                // the shared state holders so it can update the list
                                                // and show snackbar messages.
                                                val onToggle = remember(item) { TogglePackageAction(scope, api, item, loading, error, status, packages, snackbar) }
                                                // Active packages show an outlined disable button
                                                // and inactive ones show a filled enable button, so
                                                // the switch to the other state stands out.
                                                if (item.isActive) {
                                                    OutlinedButton(
                                                        onClick = onToggle,
                                                        modifier = Modifier.weight(1f),
                                                    ) { Text(stringResource(R.string.common_disable)) }
                                                } else {
                                                    Button(
                                                        onClick = onToggle,
                                                        modifier = Modifier.weight(1f),
                                                    ) { Text(stringResource(R.string.common_enable)) }
                                                }
                                                // The delete handler is remembered per item in the
                                                // same way and receives the same shared state as the
                                                // toggle action.
                                                OutlinedButton(
                                                    onClick = remember(item) { DeletePackageAction(scope, api, item, snackbar, loading, error, status, packages) },
                                                    modifier = Modifier.weight(1f),
                                                ) { Text(stringResource(R.string.common_delete)) }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog sits outside the Scaffold so it can cover the whole screen. A null editing value
    // means create mode even when creating is also true.
    if (creating.value || editing.value != null) {
        // The value is read once here so the same item is passed through this composition, even if
        // a callback clears editing.
        val current = editing.value
        PackageEditDialog(
            api = api,
            item = current,
            onDismiss = {
                creating.value = false
                editing.value = null
            },
            onSaved = {
                creating.value = false
                editing.value = null
                reload(scope, loading, error, api, status, packages)
            },
        )
    }
}

/**
 * This is one counter for the whole process, shared by every reload call. Each call takes the next
 * number, and only the call holding the current number may write its result.
 */
private var reloadGeneration = 0

/**
 * Clears the error before each request and keeps the previous list on failure. loading is reset
 * whether the latest call succeeds or fails, and results of earlier calls that finish later are
 * dropped.
 */
internal fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    status: MutableState<String?>,
    packages: MutableState<List<MerchantPackageItem>>,
) {
    // The number is taken before launching, so it follows call order rather than the order the
    // coroutines start.
    val generation = ++reloadGeneration
    scope.launch {
        // The flag and the error are reset inside the coroutine, so a call superseded before it
        // runs still clears them first.
        loading.value = true
        error.value = null
        // runCatching turns any exception from the request into a failed Result instead of letting
        // it cancel the scope.
        val result = runCatching { api.packages(status.value) }
        // A stale call leaves without touching state. For example, call A takes number 1 and call
        // B takes 2; if A finishes after B starts, 1 != 2, so A's list, error and loading change
        // are all dropped, and B resets loading when it completes.
        if (generation != reloadGeneration) return@launch
        result
            .onSuccess { packages.value = it }
            .onFailure { error.value = it.message ?: "加载失败" }
        loading.value = false
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PackageEditDialog(api: MerchantConsoleApi, item: MerchantPackageItem?, onDismiss: () -> Unit, onSaved: () -> Unit) {
    // These remember blocks have no key, so the fields are seeded from item only on the dialog's
    // first composition. Because the dialog leaves composition when closed, each opening starts
    // from the passed item.
    val title = remember { mutableStateOf(item?.displayName ?: "") }
    val description = remember { mutableStateOf(item?.description ?: "") }
    // Prices are edited as text. A null price starts as an empty field, which the save step turns
    // into 0.0 for packagePrice and null for originalPrice.
    val packagePrice = remember { mutableStateOf(item?.packagePrice?.toString() ?: "") }
    val originalPrice = remember { mutableStateOf(item?.originalPrice?.toString() ?: "") }
    val cover = remember { mutableStateOf(item?.coverImage ?: "") }
    val gallery = remember { mutableStateOf(item?.gallery ?: emptyList<String>()) }
    // The raw text is kept apart from the parsed gallery list so blank lines and spacing the user
    // types are not removed while editing.
    val galleryText = remember { mutableStateOf(gallery.value.joinToString("\n")) }
    // A new package defaults to active and not featured.
    val isActive = remember { mutableStateOf(item?.isActive ?: true) }
    val isFeatured = remember { mutableStateOf(item?.isFeatured ?: false) }
    // Kept as a set so checking a service twice cannot duplicate its id, and the order sent on
    // save is the set's iteration order.
    val serviceIds = remember { mutableStateOf<Set<Int>>(item?.serviceIds?.toSet() ?: emptySet()) }
    val availableServices = remember { mutableStateOf<List<MerchantServiceItem>>(emptyList()) }
    val servicesLoading = remember { mutableStateOf(true) }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the active service list is fetched once per dialog opening.
    LaunchedEffect(Unit) {
        servicesLoading.value = true
        runCatching { api.services("active") }
            .onSuccess { activeServices ->
                val map = activeServices.associateBy { it.id }.toMutableMap()
                // Services already linked to the package stay selectable even when they are not active.
                (item?.packageServices ?: emptyList()).forEach { existing ->
                    if (existing.service > 0 && map[existing.service] == null) {
                        map[existing.service] = MerchantServiceItem(
                            id = existing.service,
                            name = existing.serviceName ?: "服务 #${existing.service}",
                            isActive = false,
                        )
                    }
                }
                (item?.services ?: emptyList()).forEach { id ->
                    if (map[id] == null) {
                        map[id] = MerchantServiceItem(id = id, name = "服务 #$id", isActive = false)
                    }
                }
                // Entries are sorted by id, so ids 7, 2, 5 are listed as 2, 5, 7 whatever order
                // the API or the placeholders added them in.
                availableServices.value = map.values.sortedBy { it.id }
            }
            .onFailure { error.value = it.message ?: "服务列表加载失败" }
        // This runs after success or failure, so the loading text always gives way to the list or
        // to an empty section.
        servicesLoading.value = false
    }

    // Turning off the platform default width, together with fillMaxSize on the Surface, makes the
    // dialog fill the screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(
            color = MaterialTheme.colorScheme.background,
            modifier = Modifier.fillMaxSize(),
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text(if (item == null) stringResource(R.string.packages_add) else stringResource(R.string.packages_edit)) },
                        navigationIcon = {
                            IconButton(onClick = onDismiss) {
                                Icon(Icons.Filled.Close, stringResource(R.string.common_cancel))
                            }
                        },
                        actions = {
                            TextButton(
                                enabled = !saving.value,
                                onClick = {
                                    saving.value = true
                                    scope.launch {
                                        runCatching {
                                            // The same trimmed title is sent as both name and
                                            // nameZh. An empty package price becomes 0.0, while an
                                            // empty original price becomes null.
                                            val body = PackageUpdateBody(
                                                    name = title.value.trim(),
                                                    nameZh = title.value.trim(),
                                                    description = description.value.trim(),
                                                    packagePrice = packagePrice.value.takeIf { it.isNotBlank() }?.toDouble() ?: 0.0,
                                                    services = serviceIds.value.toList(),
                                                    originalPrice = originalPrice.value.trim().takeIf { it.isNotBlank() }?.toDouble(),
                                                    coverImage = cover.value.trim(),
                                                    gallery = gallery.value,
                                                    isActive = isActive.value,
                                                    isFeatured = isFeatured.value,
                                                )
                                            // A null item means create mode. Otherwise the package
                                            // is updated by its id.
                                            if (item == null) api.createPackage(body) else api.updatePackage(item.id, body)
                                        }.onSuccess { onSaved() }
                                            .onFailure { error.value = it.message ?: "保存失败" }
                                        // This runs after both outcomes, so the save button is
                                        // enabled again. After success onSaved has already closed
                                        // the dialog and started a reload.
                                        saving.value = false
                                    }
                                },
                            ) { Text(stringResource(R.string.common_save)) }
                        },
                    )
                },
            ) { padding ->
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text(stringResource(R.string.packages_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = description.value,
                    onValueChange = { description.value = it },
                    label = { Text(stringResource(R.string.common_description)) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                )
                // Only digits and dots are kept as the user types, so pasting "12,5 元" leaves
                // "125". More than one dot is still allowed and is only caught at save.
                OutlinedTextField(
                    value = packagePrice.value,
                    onValueChange = { packagePrice.value = it.filter { c -> c.isDigit() || c == '.' } },
                    label = { Text(stringResource(R.string.packages_price)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = originalPrice.value,
                    onValueChange = { originalPrice.value = it.filter { c -> c.isDigit() || c == '.' } },
                    label = { Text(stringResource(R.string.packages_original_price)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = cover.value,
                    onValueChange = { cover.value = it },
                    label = { Text(stringResource(R.string.media_cover)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // The gallery is edited as one entry per line. Each edit trims every line and
                // drops blank ones to build the list, while the field keeps the typed text.
                OutlinedTextField(
                    value = galleryText.value,
                    onValueChange = {
                        galleryText.value = it
                        gallery.value = it.lines().map(String::trim).filter(String::isNotBlank)
                    },
                    label = { Text(stringResource(R.string.media_gallery)) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                )
                // The switches write straight into the state that the save step reads. Neither
                // switch triggers a request by itself.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(stringResource(R.string.common_active), modifier = Modifier.weight(1f))
                    Switch(checked = isActive.value, onCheckedChange = { isActive.value = it })
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.common_featured), modifier = Modifier.weight(1f))
                    Switch(checked = isFeatured.value, onCheckedChange = { isFeatured.value = it })
                }
                Text(
                    stringResource(R.string.packages_included_services),
                    style = MaterialTheme.typography.titleSmall,
                )
                // The checkboxes stay hidden until the service request finishes, so the list never
                // briefly shows only the preselected ids.
                if (servicesLoading.value) {
                    Text(stringResource(R.string.loading), style = MaterialTheme.typography.bodySmall)
                } else {
                    availableServices.value.forEach { svc ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Checking adds the id to a new set and unchecking removes it.
                            // Assigning a new set, rather than changing the old one, is what makes
                            // the state update and recompose.
                            Checkbox(
                                checked = serviceIds.value.contains(svc.id),
                                onCheckedChange = { checked ->
                                    serviceIds.value = if (checked) serviceIds.value + svc.id else serviceIds.value - svc.id
                                },
                            )
                            Column(modifier = Modifier.weight(1f)) {
                                Text(svc.displayName)
                                // The subtitle shows the id followed by priceRange, then basePrice
                                // when the range is null, then a fixed text when both are null.
                                Text(
                                    "${svc.id} · ${svc.priceRange ?: svc.basePrice ?: "面议"}",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
                // One error slot holds the last message from either the service load or a failed
                // save, and it stays visible until the dialog closes.
                if (error.value != null) {
                    Text(
                        error.value!!,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            }
        }
    }
}

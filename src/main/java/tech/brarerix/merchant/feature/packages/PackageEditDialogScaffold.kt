/*
 * Builds the frame for creating or editing a package: a top bar with Cancel and Save, and a body
 * drawn by PackageEditDialogBody. Every form field is a MutableState owned by the caller, so the
 * body edits the same holders that Save reads when clicked. Save sets saving, clears the previous
 * error, then launches on the given scope to build a PackageUpdateBody. It creates a package or
 * updates the existing one, then calls onSaved or shows the failure message.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantPackageItem
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.PackageUpdateBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@OptIn(ExperimentalMaterial3Api::class)
@Suppress("FunctionName")
@Composable
private fun PackageEditDialogScaffold(
    item: MerchantPackageItem?,
    onDismiss: () -> Unit,
    saving: MutableState<Boolean>,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    onSaved: () -> Unit,
    name: MutableState<String>,
    error: MutableState<String?>,
    description: MutableState<String>,
    packagePrice: MutableState<String>,
    originalPrice: MutableState<String>,
    active: MutableState<Boolean>,
    featured: MutableState<Boolean>,
    selectedIds: MutableState<Set<Int>>,
    cover: MutableState<String>,
    gallery: MutableState<List<String>>,
    loadingServices: MutableState<Boolean>,
    available: MutableState<List<MerchantServiceItem>>,
) = Scaffold(
    topBar = {
        TopAppBar(
            title = { Text(if (item == null) "New package" else "Edit package") },
            actions = {
                TextButton(onClick = onDismiss) { Text("Cancel") }
                TextButton(
                    enabled = !saving.value,
                    onClick = {
                        saving.value = true
                        error.value = ""
                        scope.launch {
                            // runCatching turns any exception from building the payload or from
                            // the API call into a failure. The message then lands in error and the
                            // coroutine still reaches the saving reset.
                            runCatching {
                                // Text fields are trimmed, and a blank description or cover
                                // becomes null. Prices parse as whole numbers only: "120" becomes
                                // 120.0, while "12.50" or a blank field gives packagePrice 0.0 and
                                // originalPrice null.
                                val payload = PackageUpdateBody(
                                    name = name.value.trim(),
                                    description = description.value.trim().takeIf { it.isNotBlank() },
                                    packagePrice = (packagePrice.value.trim().toLongOrNull() ?: 0L).toDouble(),
                                    originalPrice = originalPrice.value.trim().toLongOrNull()?.toDouble(),
                                    coverImage = cover.value.trim().takeIf { it.isNotBlank() },
                                    gallery = gallery.value.toList(),
                                    isActive = active.value,
                                    isFeatured = featured.value,
                                    services = selectedIds.value.toList(),
                                )
                                // A null item means a new package; otherwise item.id selects which
                                // package the same payload updates.
                                if (item == null) api.createPackage(payload) else api.updatePackage(item.id, payload)
                            }.onSuccess { onSaved() }.onFailure { error.value = it.message ?: "Save failed" }
                            // This runs after either outcome and re-enables Save, which stays
                            // disabled while a request is in flight.
                            saving.value = false
                        }
                    },
                ) { Text("Save") }
            },
        )
    },
) { padding ->
    PackageEditDialogBody(
        api = api, name = name, description = description, packagePrice = packagePrice,
        originalPrice = originalPrice, cover = cover, gallery = gallery, active = active, featured = featured,
        selectedIds = selectedIds, loadingServices = loadingServices, available = available,
        error = error,
    )(padding)
}

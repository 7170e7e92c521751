/*
 * Fetches the host catalog for the current search text and stores its items in the shared catalog
 * state.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.MerchantHostSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun loadHostCatalog(
    api: MerchantConsoleApi,
    search: MutableState<String>,
    catalog: MutableState<List<MerchantHostSummary>>,
) {
    // runCatching swallows any failed request, leaving catalog with its previous list.
    runCatching {
        // A blank search query is sent as null
        val q = search.value.ifBlank { null }
        catalog.value = api.hostCatalog(q).items
    }
}

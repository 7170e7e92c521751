/*
 * Serializable list of host summaries plus an optional count; absent fields default to an empty
 * list and null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantHostCatalogPayload(
    val items: List<MerchantHostSummary> = emptyList(),
    val count: Int? = null
)

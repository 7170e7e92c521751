/*
 * Serializable payload of MerchantHostOrder items, empty by default, with an optional count.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantHostOrderPayload(
    val items: List<MerchantHostOrder> = emptyList(),
    val count: Int? = null,
)

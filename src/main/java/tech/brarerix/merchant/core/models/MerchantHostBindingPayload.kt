/*
 * Serializable list of host bindings plus an optional count; absent fields default to an empty
 * list and null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantHostBindingPayload(
    val items: List<MerchantHostBinding> = emptyList(),
    val count: Int? = null
)

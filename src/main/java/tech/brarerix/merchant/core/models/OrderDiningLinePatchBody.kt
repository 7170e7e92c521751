/*
 * Serializable patch body; action and qty default to null, so decoding accepts either key missing.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class OrderDiningLinePatchBody(
    val action: String? = null,
    val qty: Int? = null,
)

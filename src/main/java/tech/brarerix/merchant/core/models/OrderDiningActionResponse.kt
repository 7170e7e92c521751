/*
 * Wraps the dining action reply; dining falls back to null when the key is absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class OrderDiningActionResponse(
    val dining: DiningPayload? = null,
)

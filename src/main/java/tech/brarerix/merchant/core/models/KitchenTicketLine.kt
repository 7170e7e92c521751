/*
 * Serializable line item of a kitchen ticket, quantity defaulting to one.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing fields.
 */
@Serializable
data class KitchenTicketLine(
    val id: Int = 0,
    val name: String = "",
    val qty: Int = 1,
    val notes: String = "",
)

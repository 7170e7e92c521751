/*
 * Holds a host order record for kotlinx.serialization, with a nested host summary and optional
 * status, budget, location and dates.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so each key may be absent when decoding: a payload without "id"
 * gives id 0, and "event_date", "merchant_order_id" and "created_at" map through SerialName.
 */
@Serializable
data class MerchantHostOrder(
    val id:               Int     = 0,
    val status:           String? = null,
    val note:             String? = null,
    val budget:           Double? = null,
    val location:         String? = null,
    @SerialName("event_date")         val eventDate:     String? = null,
    @SerialName("merchant_order_id")  val merchantOrderId: Int?  = null,
    val host:             MerchantHostSummary? = null,
    @SerialName("created_at")         val createdAt:     String? = null,
)

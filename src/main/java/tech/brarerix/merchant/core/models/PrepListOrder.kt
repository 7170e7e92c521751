/*
 * Kotlinx serialization model for one order on a prep list, mapping snake_case JSON keys to
 * camelCase properties. Every property is nullable and defaults to null, so a key missing from the
 * payload decodes to null instead of failing.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both subtotals are held as strings, so callers must parse them before doing any arithmetic.
 */
@Serializable
data class PrepListOrder(
    @SerialName("order_id") val orderId: Int? = null,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("contact_name") val contactName: String? = null,
    @SerialName("guest_count") val guestCount: Int? = null,
    @SerialName("line_count") val lineCount: Int? = null,
    @SerialName("draft_line_count") val draftLineCount: Int? = null,
    @SerialName("rsvp_suggested_line_count") val rsvpSuggestedLineCount: Int? = null,
    @SerialName("dining_subtotal") val diningSubtotal: String? = null,
    @SerialName("draft_dining_subtotal") val draftDiningSubtotal: String? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    @SerialName("prep_scene") val prepScene: String? = null
)

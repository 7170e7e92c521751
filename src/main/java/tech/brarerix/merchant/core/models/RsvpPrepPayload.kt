package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Event-level and per-item RSVP-derived prep quantities.
 */
@Serializable
data class RsvpPrepPayload(
    @SerialName("confirmed_guests") val confirmedGuests: Int? = null,
    @SerialName("maybe_guests") val maybeGuests: Int? = null,
    @SerialName("confirmed_heads") val confirmedHeads: Int? = null,
    @SerialName("maybe_heads") val maybeHeads: Int? = null,
    @SerialName("maybe_heads_weighted") val maybeHeadsWeighted: Int? = null,
    @SerialName("suggested_heads") val suggestedHeads: Int? = null,
    @SerialName("has_rsvp_derived_slots") val hasRsvpDerivedSlots: Boolean? = null,
    val selections: List<RsvpPrepSelection> = emptyList()
)

/*
 * Describes one wedding plan record for kotlinx.serialization, mapping snake_case JSON keys onto
 * properties and nesting an invitation summary and a list of segments.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes, with planId 0, the
 * text fields null and segments empty.
 */
@Serializable
data class MerchantWeddingPlanItem(
    @SerialName("plan_id") val planId: Int = 0,
    @SerialName("event_title") val eventTitle: String? = null,
    @SerialName("groom_name") val groomName: String? = null,
    @SerialName("bride_name") val brideName: String? = null,
    @SerialName("wedding_date") val weddingDate: String? = null,
    @SerialName("plan_status") val planStatus: String? = null,
    @SerialName("region_label") val regionLabel: String? = null,
    val invitation: InvitationSummary? = null,
    val segments: List<MerchantWeddingPlanSegment> = emptyList()
)

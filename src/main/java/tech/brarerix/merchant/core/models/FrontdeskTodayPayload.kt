/*
 * Holds front-desk data decoded with kotlinx.serialization; each section has a default, so missing
 * keys decode as null or an empty list.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three fields read snake_case JSON keys through SerialName; the others use their property names
 * as keys.
 */
@Serializable
data class FrontdeskTodayPayload(
    val date: String? = null,
    val inbox: FrontdeskInbox? = null,
    val waitlist: FrontdeskWaitlistSummary? = null,
    @SerialName("starting_soon") val startingSoon: List<FrontdeskSoonItem> = emptyList(),
    val queue: FrontdeskQueue? = null,
    @SerialName("handover_summary") val handoverSummary: FrontdeskHandover? = null,
    @SerialName("stage_board") val stageBoard: StageBoardPayload? = null,
)

/*
 * Invitation record decoded from snake_case JSON keys; every field has a default, so missing keys
 * still decode.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvitationSummary(
    val id: Int = 0,
    @SerialName("title_zh") val titleZh: String? = null,
    val status: String? = null,
    @SerialName("event_date") val eventDate: String? = null,
    @SerialName("wall_ready") val wallReady: Boolean? = null,
) {
    /**
     * A null or blank title falls back to the id, so id 7 gives "#7".
     */
    val displayTitle: String
        get() = titleZh?.trim()?.takeIf { it.isNotEmpty() } ?: "#$id"
}

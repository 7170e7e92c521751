/*
 * Serializable guest list for a session with an optional release status, read from the snake_case
 * key "release_status".
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to an empty list and null.
 */
@Serializable
data class PosSessionGuestsPayload(
    val guests: List<PosSessionGuest> = emptyList(),
    @SerialName("release_status")
    val releaseStatus: String? = null
)

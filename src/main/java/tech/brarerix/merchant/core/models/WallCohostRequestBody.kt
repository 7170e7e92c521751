/*
 * Serializable body with a note and three permission flags, each flag mapped to a snake_case JSON
 * key.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields missing from incoming JSON decode to these defaults: comment moderation and scene control
 * on, activity control off.
 */
@Serializable
data class WallCohostRequestBody(
    val note: String = "",
    @SerialName("can_moderate_comments") val canModerateComments: Boolean = true,
    @SerialName("can_control_scene") val canControlScene: Boolean = true,
    @SerialName("can_control_activity") val canControlActivity: Boolean = false,
)

/*
 * Serializable body that carries an industry, an optional venue mode and a sync_ai flag.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only industry is required, and syncAi is true unless it is set.
 */
@Serializable
data class OperatingProfilePresetApplyBody(
    val industry: String,
    @SerialName("venue_mode")
    val venueMode: String? = null,
    @SerialName("sync_ai")
    val syncAi: Boolean = true,
)

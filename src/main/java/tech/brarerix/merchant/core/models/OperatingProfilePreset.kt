/*
 * Describes one operating-profile preset and its venue mode choices for kotlinx.serialization.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode as empty values.
 */
@Serializable
data class OperatingProfilePreset(
    val code: String = "",
    val label: String = "",
    val description: String = "",
    @SerialName("venue_mode_choices")
    val venueModeChoices: List<OperatingProfileVenueChoice> = emptyList(),
)

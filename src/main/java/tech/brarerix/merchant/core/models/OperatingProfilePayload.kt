/*
 * Holds the JSON shape of an operating profile (modules, labels, wizard flags, presets, industry
 * and venue mode), mapping snake_case keys to camelCase properties through kotlinx.serialization.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any key may be absent from the JSON; defaultHome then becomes
 * "dashboard".
 */
@Serializable
data class OperatingProfilePayload(
    val modules: List<String> = emptyList(),
    @SerialName("default_home") val defaultHome: String = "dashboard",
    val labels: Map<String, String> = emptyMap(),
    @SerialName("optional_modules") val optionalModules: List<String> = emptyList(),
    val wizard: Map<String, Boolean> = emptyMap(),
    @SerialName("profile_presets") val profilePresets: List<OperatingProfilePreset> = emptyList(),
    @SerialName("profile_industry") val profileIndustry: String? = null,
    @SerialName("venue_mode") val venueMode: String? = null,
)

/*
 * Holds an operating profile as a serializable value: enabled and optional module lists, labels,
 * role presets and business, industry and venue descriptors, with snake_case JSON keys mapped to
 * the properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an empty JSON object decodes to empty lists and map, null
 * descriptors, and defaultHome set to dashboard.
 */
@Serializable
data class OperatingProfile(
    val modules: List<String> = emptyList(),
    @SerialName("default_home") val defaultHome: String = "dashboard",
    val labels: Map<String, String> = emptyMap(),
    @SerialName("business_type") val businessType: String? = null,
    @SerialName("profile_industry") val profileIndustry: String? = null,
    @SerialName("venue_mode") val venueMode: String? = null,
    @SerialName("optional_modules") val optionalModules: List<String> = emptyList(),
    @SerialName("role_presets") val rolePresets: List<OperatingRolePreset> = emptyList(),
)

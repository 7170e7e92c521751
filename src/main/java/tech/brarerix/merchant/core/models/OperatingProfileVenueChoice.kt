/*
 * Serializable record of one venue choice; every property defaults to empty, so keys absent from
 * input still decode.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only defaultHome is renamed and is read from default_home; the other keys match the property
 * names.
 */
@Serializable
data class OperatingProfileVenueChoice(
    val code: String = "",
    val label: String = "",
    val description: String = "",
    val subtitle: String = "",
    val includes: List<String> = emptyList(),
    val excludes: List<String> = emptyList(),
    @SerialName("default_home") val defaultHome: String = "",
)

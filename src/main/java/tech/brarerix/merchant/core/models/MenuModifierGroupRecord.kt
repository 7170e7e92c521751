/*
 * Describes one menu modifier group for kotlinx.serialization, mapping snake_case JSON keys onto
 * properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; missing keys take the defaults shown, but with default Json settings an
 * explicit null stays null.
 */
@Serializable
data class MenuModifierGroupRecord(
    val id: Int,
    val name: String = "",
    @SerialName("min_select") val minSelect: Int? = 0,
    @SerialName("max_select") val maxSelect: Int? = 1,
    @SerialName("is_required") val isRequired: Boolean? = false,
    @SerialName("is_active") val isActive: Boolean? = true,
    val options: List<MenuModifierOptionRecord>? = null
)

/*
 * Carries a modifier group's name, optional kind, selection limit, required and active flags and
 * its options, using snake_case JSON keys for the multi-word fields.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults fill in only keys missing from the JSON; an explicit null still decodes to null, since
 * every defaulted field is nullable.
 */
@Serializable
data class MenuModifierGroupUpsertBody(
    val kind: String? = null,
    val name: String,
    @SerialName("max_select") val maxSelect: Int? = 1,
    @SerialName("is_required") val isRequired: Boolean? = false,
    @SerialName("is_active") val isActive: Boolean? = true,
    @SerialName("modifier_options") val modifierOptions: List<MenuModifierOptionBody>? = null,
)

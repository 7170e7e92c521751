/*
 * Defines a serializable permission template with an id, two labels and a list of permission
 * strings.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys decode to empty strings or an empty list.
 */
@Serializable
data class PermissionTemplate(
    val id: String = "",
    @SerialName("label_zh") val labelZh: String = "",
    @SerialName("label_ug") val labelUg: String = "",
    val permissions: List<String> = emptyList()
)

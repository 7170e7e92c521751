/*
 * Holds one cuisine entry decoded by kotlinx.serialization, mapping snake_case keys such as
 * sort_order onto properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id must be present; a missing code or name becomes an empty string, and other missing
 * fields become null.
 */
@Serializable
data class CuisineLibraryRecord(
    val id: Int,
    val code: String = "",
    val name: String = "",
    @SerialName("name_ug") val nameUg: String? = null,
    val description: String? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("dish_count") val dishCount: Int? = null,
)

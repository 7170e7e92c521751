/*
 * Serializable cuisine list; resolved() yields cuisines, or an empty list when null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class CuisineLibraryListPayload(
    val cuisines: List<CuisineLibraryRecord>? = null,
) {
    fun resolved(): List<CuisineLibraryRecord> = cuisines ?: emptyList()
}

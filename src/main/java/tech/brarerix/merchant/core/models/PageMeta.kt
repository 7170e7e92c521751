/*
 * Optional pagination fields decoded from snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PageMeta(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    val total: Int? = null,
    @SerialName("has_more") val hasMore: Boolean? = null,
    @SerialName("has_next") val hasNext: Boolean? = null,
) {
    /**
     * True if either flag is true; null or false on both means no next page.
     */
    val hasNextPage: Boolean get() = hasNext == true || hasMore == true
}

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for creating a batch of "prefix + seq" resources numbered from
 * [start] to [end], with the number zero-padded to [padWidth] digits.
 */
@Serializable
data class ResourceBatchBody(
    val action: String,
    val prefix: String,
    val start: Int,
    val end: Int,
    @SerialName("pad_width") val padWidth: Int = 3,
    @SerialName("category_name") val categoryName: String? = null,
    val capacity: Int = 4,
    @SerialName("usage_mode") val usageMode: String = "dine_in",
    @SerialName("skip_existing") val skipExisting: Boolean = true,
)

/*
 * Decodes a served_count field into servedCount, which is zero when the field is absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KitchenBulkServeResult(
    @SerialName("served_count") val servedCount: Int = 0,
)

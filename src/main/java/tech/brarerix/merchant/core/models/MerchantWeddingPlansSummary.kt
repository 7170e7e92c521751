/*
 * Maps the serialized plan_count and segment_count fields to nullable counts, each staying null
 * when the input omits it.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MerchantWeddingPlansSummary(
    @SerialName("plan_count") val planCount: Int? = null,
    @SerialName("segment_count") val segmentCount: Int? = null
)

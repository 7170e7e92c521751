/*
 * Carries plan items and an optional summary; absent fields deserialize as an empty list or null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantWeddingPlansPayload(
    val items: List<MerchantWeddingPlanItem> = emptyList(),
    val summary: MerchantWeddingPlansSummary? = null
)

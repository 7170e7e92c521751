/*
 * Serializable list of cohost offers; absent fields decode to empty items and null count.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantWallCohostPayload(
    val items: List<MerchantWallCohostOffer> = emptyList(),
    val count: Int? = null,
)

/*
 * Deserializes a tier list that may arrive under either an items key or a tiers key.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyTiersListPayload(
    val items: List<LoyaltyTierConfigRecord>? = null,
    val tiers: List<LoyaltyTierConfigRecord>? = null,
) {
    /**
     * Prefers items over tiers, even when items is an empty list; if both are null, it returns an
     * empty list.
     */
    fun resolved(): List<LoyaltyTierConfigRecord> = items ?: tiers ?: emptyList()
}

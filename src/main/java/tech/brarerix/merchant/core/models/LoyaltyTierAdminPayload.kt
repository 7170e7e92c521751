package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/**
 * If both keys arrive, items wins; if neither arrives, resolved returns empty.
 */
@Serializable
data class LoyaltyTierAdminPayload(
    val items: List<LoyaltyTierConfigRecord>? = null,
    val tiers: List<LoyaltyTierConfigRecord>? = null,
) {
    // The server sends the list under either "items" or "tiers".
    fun resolved(): List<LoyaltyTierConfigRecord> =
        items ?: tiers ?: emptyList()
}

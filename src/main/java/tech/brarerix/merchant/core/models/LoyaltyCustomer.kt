/*
 * Holds one loyalty member's record as decoded by kotlinx.serialization, with snake_case JSON keys
 * mapped to camelCase properties through SerialName.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails without it; any other missing key falls back to an
 * empty string, zero, null or a default account summary.
 */
@Serializable
data class LoyaltyCustomer(
    val id: Int,
    val phone: String = "",
    val name: String = "",
    @SerialName("display_name") val displayName: String = "",
    @SerialName("member_code") val memberCode: String = "",
    val status: String = "",
    val tier: LoyaltyTierSummary? = null,
    val account: LoyaltyAccountSummary = LoyaltyAccountSummary(),
    @SerialName("total_spent") val totalSpent: Double = 0.0,
    @SerialName("visit_count") val visitCount: Int = 0,
    @SerialName("enrolled_at") val enrolledAt: String? = null,
    @SerialName("last_visit_at") val lastVisitAt: String? = null,
    val notes: String? = null,
)

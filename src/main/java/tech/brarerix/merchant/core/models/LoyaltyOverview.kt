package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Loyalty overview ──────────────────────────────────────────────────────────

@Serializable
data class LoyaltyOverview(
    @SerialName("total_customers")         val totalCustomers: Int = 0,
    @SerialName("active_customers")        val activeCustomers: Int = 0,
    @SerialName("new_today")               val newToday: Int = 0,
    @SerialName("points_balance_total")    val pointsBalanceTotal: Int = 0,
    @SerialName("stored_balance_total")    val storedBalanceTotal: Double = 0.0,
    @SerialName("points_earned_this_month") val pointsEarnedThisMonth: Int = 0,
)

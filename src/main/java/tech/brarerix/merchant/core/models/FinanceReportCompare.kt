package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Change against the previous period, in percent. */
@Serializable
data class FinanceReportCompare(
    @SerialName("net_revenue_change_pct") val netRevenueChangePct: Double? = null,
)

/*
 * One dated trend point; missing orders or revenue decode as null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class DashboardTrendPoint(
    val date: String = "",
    val orders: Int? = null,
    val revenue: Double? = null,
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class BookingScheduleItem(
    val date: String? = null,
    val label: String? = null,
)

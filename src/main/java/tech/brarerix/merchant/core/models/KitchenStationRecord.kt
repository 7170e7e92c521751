package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class KitchenStationRecord(
    val code: String = "",
    val name: String = "",
)

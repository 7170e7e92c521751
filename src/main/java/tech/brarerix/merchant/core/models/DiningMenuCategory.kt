package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class DiningMenuCategory(
    val id: Int = 0,
    val name: String = "",
)

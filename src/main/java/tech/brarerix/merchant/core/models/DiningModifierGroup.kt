package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class DiningModifierGroup(
    val id: Int = 0,
    val name: String = "",
    val options: List<DiningModifierOption> = emptyList(),
)

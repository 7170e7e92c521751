package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class OperatingRolePreset(
    val code: String = "",
    val label: String = "",
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/**
 * Final payload after successful confirm.
 */
@Serializable
data class DeviceClaimConfirmResult(
    val id: Int? = null,
    val sn: String? = null,
    val label: String? = null,
)

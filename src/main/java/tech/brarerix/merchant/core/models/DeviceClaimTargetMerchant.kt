/*
 * Serializable merchant id and name, with defaults filling fields missing from decoded input.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class DeviceClaimTargetMerchant(
    val id: Int = 0,
    val name: String = ""
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantWallLease(
    val id: Int = 0,
)

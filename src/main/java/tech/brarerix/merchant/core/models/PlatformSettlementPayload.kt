package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class PlatformSettlementPayload(
    val amount: Double? = null,
    val status: String? = null,
)

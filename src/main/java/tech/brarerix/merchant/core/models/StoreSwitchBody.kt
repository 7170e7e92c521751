/*
 * Serializable body carrying one required merchant id, keyed merchant_id.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With no default on merchantId, decoding fails if merchant_id is absent.
 */
@Serializable
data class StoreSwitchBody(
    @SerialName("merchant_id") val merchantId: Int
)

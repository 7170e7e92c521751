/*
 * Serializable list of wall leases plus an optional count; missing fields get defaults.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantWallLeasePayload(
    val items: List<MerchantWallLease> = emptyList(),
    val count: Int? = null
)

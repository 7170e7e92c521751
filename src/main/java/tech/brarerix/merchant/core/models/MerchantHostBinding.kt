/*
 * Serializable record of a merchant's link to a host, giving the host both as an id and as an
 * optional nested summary.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON holding any subset of these keys still decodes, and a
 * missing id becomes 0.
 */
@Serializable
data class MerchantHostBinding(
    @SerialName("id") val id: Int = 0,
    @SerialName("status") val status: String? = null,
    @SerialName("is_preferred") val isPreferred: Boolean? = null,
    @SerialName("note") val note: String? = null,
    @SerialName("host_id") val hostId: Int? = null,
    @SerialName("host") val host: MerchantHostSummary? = null,
    @SerialName("created_at") val createdAt: String? = null,
)

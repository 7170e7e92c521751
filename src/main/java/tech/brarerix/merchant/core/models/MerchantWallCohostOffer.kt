/*
 * Holds one cohost offer decoded from JSON, mapping snake_case keys onto camelCase properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes; a missing id becomes
 * 0.
 */
@Serializable
data class MerchantWallCohostOffer(
    val id: Int = 0,
    val status: String? = null,
    val note: String? = null,
    @SerialName("merchant_order_id") val merchantOrderId: Int? = null,
    @SerialName("member_display_name") val memberDisplayName: String? = null,
    val invitation: InvitationSummary? = null,
    @SerialName("created_at") val createdAt: String? = null,
)

/*
 * Holds the decoded result of an order action, mapping snake_case JSON keys to properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an absent order_id decodes as 0 and other absent keys as null.
 */
@Serializable
data class OrderActionResult(
    @SerialName("order_id") val orderId: Int = 0,
    val status: String? = null,
    @SerialName("status_display") val statusDisplay: String? = null,
    val message: String? = null,
    @SerialName("merchant_actions") val merchantActions: MerchantActions? = null,
)

/*
 * Model of one accounting bucket, holding an amount and an order count under a code.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let JSON that omits these keys still decode.
 */
@Serializable
data class AccountingBucketRow(
    val code: String = "",
    val label: String? = null,
    val amount: Double = 0.0,
    @SerialName("order_count") val orderCount: Int = 0,
    @SerialName("share_pct") val sharePct: Double? = null,
)

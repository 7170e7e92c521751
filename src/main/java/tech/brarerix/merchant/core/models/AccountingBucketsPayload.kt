/*
 * Wraps a total amount, an optional basis label and bucket rows, all defaulted so that missing
 * keys decode.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountingBucketsPayload(
    @SerialName("total_amount") val totalAmount: Double = 0.0,
    @SerialName("basis_label") val basisLabel: String? = null,
    val buckets: List<AccountingBucketRow> = emptyList(),
)

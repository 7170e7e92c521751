/*
 * Holds one merchant withdrawal, decoded by kotlinx.serialization from JSON whose snake_case keys
 * are mapped onto camelCase properties through SerialName.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the JSON decodes to 0, 0.0, an empty status
 * or null instead of making decoding fail.
 */
@Serializable
data class MerchantWithdrawalRecord(
    val id: Int = 0,
    val amount: Double = 0.0,
    val fee: Double? = null,
    @SerialName("actual_amount") val actualAmount: Double? = null,
    val status: String = "",
    @SerialName("status_display") val statusDisplay: String? = null,
    @SerialName("withdraw_method") val withdrawMethod: String? = null,
    @SerialName("withdraw_method_display") val withdrawMethodDisplay: String? = null,
    @SerialName("bank_name") val bankName: String? = null,
    @SerialName("bank_tail") val bankTail: String? = null,
    @SerialName("account_holder") val accountHolder: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    val note: String? = null,
)

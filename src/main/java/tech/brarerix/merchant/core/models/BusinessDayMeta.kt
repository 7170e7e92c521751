/*
 * Holds optional business-day settings for kotlinx.serialization; every field defaults to null
 * when absent from the input, and currentLabel is read from "current_label".
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BusinessDayMeta(
    val enabled: Boolean? = null,
    val cutoff: String? = null,
    @SerialName("current_label") val currentLabel: String? = null,
    val hint: String? = null
)

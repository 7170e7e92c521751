/*
 * Optional report metadata read by kotlinx.serialization; each field is null when its snake_case
 * key is missing.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinanceReportMeta(
    @SerialName("generated_at_local") val generatedAtLocal: String? = null,
    @SerialName("basis_label") val basisLabel: String? = null,
)

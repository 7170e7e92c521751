/*
 * Describes a board of stage columns for one optional date, with a count decoded from the
 * total_active key.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields default, so missing keys decode to empty values.
 */
@Serializable
data class StageBoardPayload(
    val date: String? = null,
    @SerialName("total_active") val totalActive: Int = 0,
    val stages: List<StageColumn> = emptyList(),
)

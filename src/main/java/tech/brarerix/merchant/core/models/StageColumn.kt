/*
 * One board column with an id, a label and its orders, each defaulting to empty.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class StageColumn(
    val id: String = "",
    val label: String = "",
    val orders: List<StageBoardOrder> = emptyList(),
)

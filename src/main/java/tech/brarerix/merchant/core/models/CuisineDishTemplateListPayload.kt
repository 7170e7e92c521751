/*
 * Serializable dish template list whose resolved() substitutes an empty list when dishes is null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class CuisineDishTemplateListPayload(
    val dishes: List<CuisineDishTemplateRecord>? = null,
) {
    fun resolved(): List<CuisineDishTemplateRecord> = dishes ?: emptyList()
}

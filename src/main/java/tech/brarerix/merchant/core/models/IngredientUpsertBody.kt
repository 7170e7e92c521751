package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/**
 * Create or edit body of an ingredient; null fields are left out of the JSON.
 */
@Serializable
data class IngredientUpsertBody(
    val name: String? = null,
    val unit: String? = null,
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class IngredientsListPayload(
    val ingredients: List<IngredientRecord> = emptyList(),
)

/*
 * Holds one prep list decoded from JSON: scalar counts and labels, per-order and per-dish lists
 * split into confirmed, draft and suggested, ingredients, totals and export text, all in one
 * serializable class.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrepListPayload(
    @SerialName("event_date") val eventDate: String? = null,
    val scene: String? = null,
    @SerialName("scene_label") val sceneLabel: String? = null,
    @SerialName("order_count") val orderCount: Int? = null,
    @SerialName("line_count") val lineCount: Int? = null,
    @SerialName("draft_line_count") val draftLineCount: Int? = null,
    @SerialName("suggested_line_count") val suggestedLineCount: Int? = null,
    val orders: List<PrepListOrder> = emptyList(),
    val dishes: List<PrepListDish> = emptyList(),
    @SerialName("dishes_draft") val dishesDraft: List<PrepListDish> = emptyList(),
    @SerialName("dishes_suggested") val dishesSuggested: List<PrepListDish> = emptyList(),
    @SerialName("bom_available") val bomAvailable: Boolean? = null,
    val ingredients: List<PrepListIngredient> = emptyList(),
    @SerialName("dish_revenue_total") val dishRevenueTotal: String? = null,
    @SerialName("draft_revenue_total") val draftRevenueTotal: String? = null,
    @SerialName("estimated_ingredient_cost") val estimatedIngredientCost: String? = null,
    @SerialName("estimated_margin") val estimatedMargin: String? = null,
    @SerialName("export_text") val exportText: String? = null,
)

/*
 * Turns a per-record content-type function into an index-based one by passing items[index] through
 * it.
 */
package tech.brarerix.merchant.feature.kitchen

import tech.brarerix.merchant.core.models.IngredientRecord

class ItemContentTypeLambda(
    private val contentType: (IngredientRecord) -> Any?,
    private val items: List<IngredientRecord>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

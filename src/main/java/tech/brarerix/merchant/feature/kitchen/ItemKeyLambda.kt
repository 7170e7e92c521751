/*
 * Turns a per-record key function into an index-based one, keying items[index].
 */
package tech.brarerix.merchant.feature.kitchen

import tech.brarerix.merchant.core.models.IngredientRecord

class ItemKeyLambda(
    private val key: (IngredientRecord) -> Any,
    private val items: List<IngredientRecord>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}

/*
 * Turns a list index into a key by looking up that modifier group and applying key.
 */
package tech.brarerix.merchant.feature.menu

import tech.brarerix.merchant.core.models.MenuModifierGroupRecord

internal class MenuModifierGroupKey(
    private val key: (MenuModifierGroupRecord) -> Any,
    private val items: List<MenuModifierGroupRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

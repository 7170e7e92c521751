/*
 * Turns a list index into a content type by looking up that modifier group in items and applying
 * contentType.
 */
package tech.brarerix.merchant.feature.menu

import tech.brarerix.merchant.core.models.MenuModifierGroupRecord

internal class MenuModifierGroupContentType(
    private val contentType: (MenuModifierGroupRecord) -> Any?,
    private val items: List<MenuModifierGroupRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

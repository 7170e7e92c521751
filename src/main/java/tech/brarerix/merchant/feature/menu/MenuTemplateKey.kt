/*
 * Turns a list index into a key by looking up that template and applying key.
 */
package tech.brarerix.merchant.feature.menu

import tech.brarerix.merchant.core.models.MenuTemplateRecord

internal class MenuTemplateKey(
    private val key: (MenuTemplateRecord) -> Any,
    private val items: List<MenuTemplateRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

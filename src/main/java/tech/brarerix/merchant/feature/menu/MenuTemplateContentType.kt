/*
 * Turns a list index into a content type by looking up that template and applying contentType.
 */
package tech.brarerix.merchant.feature.menu

import tech.brarerix.merchant.core.models.MenuTemplateRecord

internal class MenuTemplateContentType(
    private val contentType: (MenuTemplateRecord) -> Any?,
    private val items: List<MenuTemplateRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

/*
 * Turns a per-item content-type function into the index-based form lazy lists take, by reading
 * items[index].
 */
package tech.brarerix.merchant.feature.packages

import tech.brarerix.merchant.core.models.MerchantPackageItem

internal class PackagesItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<MerchantPackageItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Maps a list index to the content type of the string stored at that position.
 */
package tech.brarerix.merchant.feature.services

internal class ItemContentTypeFunction(private val contentType: (Any) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Fills a lazy row with one tag chip for each string in the list given at construction.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.foundation.lazy.LazyListScope

internal class TagRowContent(private val displayTags: List<String>) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // With a null key, items are tracked by position, and each index gets a null content type
        // from ContentTypeDefault.
        lazyRow.items(displayTags.size, key = null, contentType = ItemContentTypeFunction(ContentTypeDefault, displayTags)) { ServiceTagItem(displayTags[it]) }
    }
}

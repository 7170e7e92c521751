/*
 * Maps a list index to the key computed from the string at that position.
 */
package tech.brarerix.merchant.feature.services

private class ItemKeyFunction(private val key: (String) -> String, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Turns a per-item key function into an index-based one by passing items[index] to key.
 */
package tech.brarerix.merchant.feature.booking

class BookingItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}

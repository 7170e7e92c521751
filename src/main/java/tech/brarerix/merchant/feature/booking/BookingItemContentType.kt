/*
 * Turns a per-item content type function into an index-based one by passing items[index] to
 * contentType.
 */
package tech.brarerix.merchant.feature.booking

class BookingItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}

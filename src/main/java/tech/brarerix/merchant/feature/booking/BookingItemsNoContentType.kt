/*
 * A content type function that returns null for every item, whatever argument it gets.
 */
package tech.brarerix.merchant.feature.booking

object BookingItemsNoContentType : (Any?) -> Any? {
  override fun invoke(who: Any?): Any? = null
}

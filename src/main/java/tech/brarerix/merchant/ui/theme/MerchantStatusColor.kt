/*
 * Fixed colors for order statuses, plus a lookup from status text to color.
 */
package tech.brarerix.merchant.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Semantic colors for order statuses.
 */
object MerchantStatusColor {
  val Pending = Color(0xFFE67E22)
  val Confirmed = Color(0xFF2E86C1)
  val InProgress = Color(0xFF17A2B8)
  val Completed = Color(0xFF1E8449)
  val Cancelled = Color(0xFF7F8C8D)
  val Refunded = Color(0xFFC0392B)
  val Reschedule = Color(0xFF8E44AD)
  val RefundReview = Color(0xFFE91E63)

  /**
   * Matching is case-insensitive, so "PENDING" gives Pending; any unlisted status, including an
   * empty string, falls back to Cancelled.
   */
  fun forStatus(status: String): Color =
    when (status.lowercase()) {
      "pending" -> Pending
      "confirmed" -> Confirmed
      "in_progress" -> InProgress
      "completed" -> Completed
      "cancelled" -> Cancelled
      "refunded" -> Refunded
      else -> Cancelled
    }
}

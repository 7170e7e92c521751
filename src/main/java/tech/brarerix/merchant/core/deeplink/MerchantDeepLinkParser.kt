/*
 * Turns brarerix-merchant URIs and push notification types into MerchantDeepLink destinations.
 * parse switches on the lowercased host. It reads the first path segment as an order id and reads
 * lowercased query values, then maps inbox, action and filter keys onto DashboardInboxKind or
 * orders links. fromPushType maps a type string and an optional order id onto the same
 * destinations. Both return null for input they do not recognise. The object keeps no state, so
 * calls can happen in any order.
 */
package tech.brarerix.merchant.core.deeplink

import android.net.Uri
import java.util.Locale
import tech.brarerix.merchant.core.access.MainTab
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter

object MerchantDeepLinkParser {

    fun parse(uri: Uri?): MerchantDeepLink? {
        if (uri == null) return null
        // The scheme match ignores case, and a null scheme fails the check.
        if (!uri.scheme.equals("brarerix-merchant", ignoreCase = true)) return null

        // A missing host matches no branch, so the result is null.
        val host = (uri.host ?: "").lowercase()
        val segs = uri.pathSegments ?: emptyList()

        return when (host) {
            "open" -> MerchantDeepLink.Tab(MainTab.Dashboard)
            "invite" -> segs.firstOrNull()?.takeIf { it.isNotBlank() }?.let { MerchantDeepLink.Invite(it) }
            "frontdesk" -> MerchantDeepLink.Frontdesk
            "waitlist" -> MerchantDeepLink.Waitlist

            "dashboard" -> {
                // A non-numeric or absent segment gives a null id instead of failing. For example,
                // dashboard/abc?inbox=review yields DashboardInbox(Review, null).
                val idSeg = segs.firstOrNull()?.toIntOrNull()
                val key = parseQueryParam(uri, "inbox")
                val kind = when (key) {
                    "confirm" -> DashboardInboxKind.Confirm
                    "review" -> DashboardInboxKind.Review
                    "refund" -> DashboardInboxKind.Refund
                    "reschedule" -> DashboardInboxKind.Reschedule
                    else -> null
                }
                // An unknown or missing inbox value falls back to the plain dashboard tab and
                // drops any id.
                if (kind != null) MerchantDeepLink.DashboardInbox(kind = kind, orderId = idSeg)
                else MerchantDeepLink.Tab(MainTab.Dashboard)
            }

            "orders" -> {
                val idSeg = segs.firstOrNull()?.toIntOrNull()
                val action = parseQueryParam(uri, "action")
                val filter = parseQueryParam(uri, "filter")

                // An id with a confirm, refund or reschedule action goes to the inbox instead of
                // the orders screen. For example, orders/42?action=refund gives
                // DashboardInbox(Refund, 42).
                if (idSeg != null && action != null && action in setOf("confirm", "refund", "reschedule")) {
                    val kind = when (action) {
                        "refund" -> DashboardInboxKind.Refund
                        "reschedule" -> DashboardInboxKind.Reschedule
                        else -> DashboardInboxKind.Confirm
                    }
                    MerchantDeepLink.DashboardInbox(kind, idSeg)
                } else if (idSeg != null) {
                    // Any other action passes through as autoAction. Once an id is present, filter
                    // is ignored.
                    MerchantDeepLink.Orders(orderId = idSeg, autoAction = action)
                } else when (filter) {
                    "pending" -> MerchantDeepLink.DashboardInbox(DashboardInboxKind.Confirm)
                    "refund" -> MerchantDeepLink.DashboardInbox(DashboardInboxKind.Refund)
                    "reschedule" -> MerchantDeepLink.DashboardInbox(DashboardInboxKind.Reschedule)
                    "balance" -> MerchantDeepLink.Orders(
                        filter = OrdersFilter.BalanceDue,
                        mode = OrdersDisplayMode.List,
                    )
                    else -> MerchantDeepLink.Tab(MainTab.Orders)
                }
            }

            else -> null
        }
    }

    // Lowercased query value, or null when missing or blank.
    private fun parseQueryParam(uri: Uri, name: String): String? =
        uri.getQueryParameter(name)?.lowercase()?.takeIf { it.isNotBlank() }

    /**
     * For the refund, new_order and reschedule types, a missing orderId still opens the queue. For
     * unlisted types, an orderId is required to produce a link.
     */
    fun fromPushType(type: String?, orderId: Int?): MerchantDeepLink? {
        // The type is lowercased, so matching ignores case. A null type matches no listed value
        // and takes the else branch.
        val t = (type ?: "").lowercase()
        return when (t) {
            "refund", "refund_pending" ->
                if (orderId != null) MerchantDeepLink.DashboardInbox(DashboardInboxKind.Refund, orderId)
                else MerchantDeepLink.DashboardInbox(DashboardInboxKind.Refund)
            "new_order" ->
                if (orderId != null) MerchantDeepLink.DashboardInbox(DashboardInboxKind.Confirm, orderId)
                else MerchantDeepLink.DashboardInbox(DashboardInboxKind.Confirm)
            "reschedule", "reschedule_pending" ->
                if (orderId != null) MerchantDeepLink.DashboardInbox(DashboardInboxKind.Reschedule, orderId)
                else MerchantDeepLink.DashboardInbox(DashboardInboxKind.Reschedule)
            "waitlist" -> MerchantDeepLink.Waitlist
            "order_critical", "order_warning", "order_alert" ->
                if (orderId != null) MerchantDeepLink.Orders(orderId = orderId)
                else MerchantDeepLink.Tab(MainTab.Orders)
            else ->
                if (orderId != null) MerchantDeepLink.Orders(orderId = orderId)
                else null
        }
    }
}

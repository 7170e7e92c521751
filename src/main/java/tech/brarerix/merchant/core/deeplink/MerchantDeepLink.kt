/*
 * Models the destinations that a URI or push notification resolves to. The parser builds these
 * cases, and callers can match exhaustively on the sealed set.
 */
package tech.brarerix.merchant.core.deeplink

import tech.brarerix.merchant.core.access.MainTab
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter

sealed class MerchantDeepLink {
    data class Tab(val tab: MainTab) : MerchantDeepLink()
    data class Invite(val code: String) : MerchantDeepLink()
    /**
     * orderId stays null when the link names a queue but no particular order.
     */
    data class DashboardInbox(val kind: DashboardInboxKind, val orderId: Int? = null) : MerchantDeepLink()
    /**
     * Every field is optional. autoAction holds the lowercased action query value as given,
     * without checking it.
     */
    data class Orders(
        val orderId: Int? = null,
        val filter: OrdersFilter? = null,
        val mode: OrdersDisplayMode? = null,
        val autoAction: String? = null,
    ) : MerchantDeepLink()
    data object Frontdesk : MerchantDeepLink()
    data object Waitlist : MerchantDeepLink()
}

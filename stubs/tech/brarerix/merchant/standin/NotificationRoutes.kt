// Stand-in for the merchant-console server, which can't be had here: each store's notifications
// (seeded at start from its orders), the unread count, reading one and marking all read.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.MerchantNotificationItem
import tech.brarerix.merchant.core.models.NotificationListPage
import tech.brarerix.merchant.core.models.NotificationUnreadPayload

class NotificationBook {
    /** Newest last. */
    val items = mutableListOf<MerchantNotificationItem>()
}

val MerchantStore.notifications: NotificationBook get() = area { NotificationBook() }

object NotificationRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        seed(state)

        router.get("$V1/notifications/") { call ->
            val size = call.intQuery("page_size", 20).takeIf { it > 0 } ?: throw Refusal(400, "参数 page_size 无效")
            ok(NotificationListPage(call.merchant.notifications.items.asReversed().take(size)))
        }

        router.get("$V1/notifications/unread-count/") { call ->
            ok(NotificationUnreadPayload(call.merchant.notifications.items.count { it.isRead != true }))
        }

        // Reading one marks it read.
        router.get("$V1/notifications/{id}/") { call ->
            val items = call.merchant.notifications.items
            val index = items.indexOfFirst { it.id == call.intParam("id") }.takeIf { it >= 0 } ?: throw Refusal(404, "通知不存在")
            items[index] = items[index].copy(isRead = true)
            ok(items[index])
        }

        router.post("$V1/notifications/mark-all-read/") { call ->
            val items = call.merchant.notifications.items
            val unread = items.count { it.isRead != true }
            items.replaceAll { it.copy(isRead = true) }
            done("已将 $unread 条通知标为已读")
        }
    }

    /** One notification per order that waits on the store: a booking to confirm, a refund or a reschedule request. */
    private fun seed(state: StandInState) {
        for (store in state.merchants.values) {
            for (stored in store.orderBook.newest().asReversed()) {
                val order = stored.order
                val who = order.customerName ?: order.contactName ?: "#${order.id}"
                val (type, label, title) = when {
                    stored.status == "pending" -> Triple("new_order", "新预约", "新预约待确认：$who")
                    order.refundRequestStatus == "pending" -> Triple("refund_request", "退款申请", "退款申请：$who")
                    order.rescheduleStatus == "pending" -> Triple("reschedule_request", "改期申请", "改期申请：$who")
                    else -> continue
                }
                store.notifications.items += MerchantNotificationItem(
                    id = state.nextId(),
                    title = title,
                    message = listOfNotNull(order.orderNumber, order.bookingSlotLabel).joinToString(" · "),
                    notificationType = type,
                    typeDisplay = label,
                    priority = "normal",
                    isRead = false,
                    objectId = order.id,
                    timeAgo = "刚刚",
                )
            }
            store.notifications.items += MerchantNotificationItem(
                id = state.nextId(),
                title = "门店资料已审核通过",
                message = "${store.nameZh} 的资料已审核通过",
                notificationType = "system",
                typeDisplay = "系统",
                priority = "low",
                isRead = false,
                timeAgo = "1天前",
            )
        }
    }
}

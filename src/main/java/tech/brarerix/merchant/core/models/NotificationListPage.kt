package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/** One page of notifications; only results is read. */
@Serializable
data class NotificationListPage(
    val results: List<MerchantNotificationItem> = emptyList(),
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotificationUnreadPayload(
    @SerialName("unread_count") val unreadCount: Int = 0,
)

/*
 * Holds one merchant notification decoded with kotlinx.serialization, mapping the snake_case JSON
 * keys onto Kotlin properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every property has a default, so JSON that lacks a key still decodes, and extra_data stays an
 * untyped JsonObject that callers must read field by field.
 */
@Serializable
data class MerchantNotificationItem(
    val id: Int = 0,
    val title: String = "",
    val message: String = "",
    @SerialName("notification_type") val notificationType: String? = null,
    @SerialName("type_display") val typeDisplay: String? = null,
    val priority: String? = null,
    @SerialName("is_read") val isRead: Boolean? = null,
    @SerialName("object_id") val objectId: Int? = null,
    @SerialName("time_ago") val timeAgo: String? = null,
    @SerialName("extra_data") val extraData: JsonObject? = null,
)

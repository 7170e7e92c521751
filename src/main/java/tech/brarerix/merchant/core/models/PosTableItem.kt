package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One dine-in table on the POS board. categoryId is the table's zone; orderId is set while the
 * table has an open order.
 */
@Serializable
data class PosTableItem(
    @SerialName("resource_id") val resourceId: Int = 0,
    val name: String? = null,
    @SerialName("category_id") val categoryId: Int? = null,
    @SerialName("category_name") val categoryName: String? = null,
    @SerialName("floor_id") val floorId: Int? = null,
    @SerialName("pos_status") val posStatus: String? = null,
    @SerialName("order_id") val orderId: Int? = null,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("guest_count") val guestCount: Int? = null,
    @SerialName("minutes_open") val minutesOpen: Int? = null,
    val overstay: Boolean? = null,
    @SerialName("release_status") val releaseStatus: String? = null,
    @SerialName("pending_action_enabled") val pendingActionEnabled: Boolean = false,
)

/*
 * Holds one guest of a session, read from serialized data, where guestId falls back to 0 when
 * absent, and builds a display label from the name, seat or id.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 会话中的一位客人 */
@Serializable
data class PosSessionGuest(
    @SerialName("guest_id") val guestId: Int = 0,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("seat_no") val seatNo: Int? = null,
    @SerialName("status") val status: String? = null,
) {
    /**
     * 客人的标识文案：名字 > 「座位N」> #id。
     */
    val label: String
        get() {
            // The name is trimmed first, so a whitespace-only name counts as empty: with seatNo 3
            // the label becomes 座位3.
            val name = displayName?.trim().orEmpty()
            return when {
                name.isNotEmpty() -> name
                seatNo != null -> "座位$seatNo"
                else -> "#$guestId"
            }
        }
}

/*
 * Maps a JSON body with order_id and order_number keys onto Kotlin properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as orderId 0 and orderNumber null.
 */
@Serializable
data class WaitlistConvertResponse(
    @SerialName("order_id") val orderId: Int = 0,
    @SerialName("order_number") val orderNumber: String? = null,
)

/*
 * Holds one dine-in floor decoded from JSON, and derives a display label and a lookup key from it.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PosDineInFloor(
    val id: Int? = null,
    val name: String? = null,
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("table_count") val tableCount: Int = 0,
) {
    val displayName: String
        get() = (nameZh ?: name ?: "\u697c\u5c42").trim()

    /**
     * Id 3 gives "floor:3"; a null id gives an empty string.
     */
    val floorKey: String
        get() = id?.let { "floor:$it" } ?: ""
}

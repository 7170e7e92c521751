/*
 * Serializable dine-in zone model that maps snake_case JSON keys, with derived labels for display
 * and chips plus a grouping key.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PosDineInZone(
    val id: Int? = null,
    val name: String? = null,
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("short_name") val shortName: String? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    @SerialName("floor_id") val floorId: Int? = null,
    @SerialName("floor_name") val floorName: String? = null,
    @SerialName("table_count") val tableCount: Int = 0
) {
    /**
     * Only null falls through, so a blank nameZh yields an empty string.
     */
    val displayName: String
        get() = (nameZh ?: name ?: "未分区").trim()

    /**
     * A blank shortName falls back to displayName.
     */
    val chipLabel: String
        get() = (shortName?.takeIf { it.isNotBlank() } ?: displayName).trim()

    /**
     * All zones without an id share this one key.
     */
    val zoneKey: String
        get() = id?.toString() ?: "__none__"
}

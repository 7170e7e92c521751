package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A per-station kitchen ticket belonging to one order, identified by
 * [stationCode]. It can still be served while its status is
 * 'pending' or 'printed'.
 */
@Serializable
data class KitchenTicketRecord(
    val id: Int = 0,
    @SerialName("order_id") val orderId: Int = 0,
    @SerialName("order_number") val orderNumber: String = "",
    @SerialName("station_code") val stationCode: String = "",
    @SerialName("station_name") val stationName: String = "",
    val status: String = "pending",
    val lines: List<KitchenTicketLine> = emptyList(),
) {
    /**
     * Exact, case-sensitive match, so any other or unknown status is never servable.
     */
    val canServe: Boolean get() = status == "pending" || status == "printed"
    /**
     * Lines Soup×2 and Rice×1 give "Soup ×2 · Rice ×1"; no lines give "".
     */
    val linesSummary: String get() = lines.joinToString(" · ") { "${it.name} ×${it.qty}" }
}

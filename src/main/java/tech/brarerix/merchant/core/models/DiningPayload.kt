/*
 * Holds a dining order snapshot decoded with kotlinx.serialization, mapping snake_case keys to
 * fields and defaulting any key that is absent. Computed properties turn the nullable flags into
 * plain booleans, so callers need not handle missing and false separately.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dining order state: the current session, placed and draft cart lines,
 * subtotals and the dining menu.
 */
@Serializable
data class DiningPayload(
    val enabled: Boolean = false,
    val session: DiningSessionInfo? = null,
    val lines: List<DiningLine> = emptyList(),
    @SerialName("draft_lines")
    val draftLines: List<DiningLine> = emptyList(),
    val subtotal: String = "0",
    @SerialName("pre_order_subtotal")
    val preOrderSubtotal: String? = null,
    @SerialName("pending_kitchen_count")
    val pendingKitchenCount: Int? = null,
    @SerialName("draft_count")
    val draftCount: Int? = null,
    @SerialName("status_label")
    val statusLabel: String? = null,
    @SerialName("read_only")
    val readOnly: Boolean? = null,
    @SerialName("pre_order_mode")
    val preOrderMode: Boolean? = null,
    val menu: DiningOrderMenu? = null,
) {
    /**
     * A null or false readOnly both give false.
     */
    val isReadOnly: Boolean get() = readOnly == true
    val isPreOrderMode: Boolean get() = preOrderMode == true
    /**
     * False when there is no session, or when its isActive is not true.
     */
    val hasActiveSession: Boolean get() = session?.isActive == true
    /**
     * Builds a new list on each read, with placed lines first and draft lines after them.
     */
    val allCartLines: List<DiningLine> get() = lines + draftLines
}

/*
 * Models one kitchen print queue entry as an immutable value that kotlinx.serialization maps to
 * and from JSON, binding snake_case keys to the camelCase properties through SerialName. It
 * carries display labels, order and printer details, retry bookkeeping and the flags for the
 * cancel, retry and print actions.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload lacking any key still decodes: text becomes empty,
 * orderId and failureReason null, attemptCount zero, canCancel true, and canRetry and canPrint
 * false.
 */
@Serializable
data class KitchenPrintQueueItem(
    @SerialName("job_id") val jobId: String = "",
    val status: String = "",
    @SerialName("status_label") val statusLabel: String = "",
    @SerialName("event_label") val eventLabel: String = "",
    @SerialName("print_kind_label") val printKindLabel: String = "",
    @SerialName("text_preview") val textPreview: String = "",
    @SerialName("device_label") val deviceLabel: String = "",
    @SerialName("order_id") val orderId: Int? = null,
    @SerialName("resource_label") val resourceLabel: String = "",
    @SerialName("can_cancel") val canCancel: Boolean = true,
    @SerialName("can_retry") val canRetry: Boolean = false,
    @SerialName("failure_reason") val failureReason: String? = null,
    @SerialName("station_name") val stationName: String = "",
    val purpose: String = "",
    @SerialName("doc_type") val docType: String = "",
    @SerialName("order_number") val orderNumber: String = "",
    @SerialName("printer_name") val printerName: String = "",
    val target: String = "",
    @SerialName("attempt_count") val attemptCount: Int = 0,
    @SerialName("lines_summary") val linesSummary: String = "",
    @SerialName("last_error") val lastError: String = "",
    @SerialName("can_print") val canPrint: Boolean = false,
)

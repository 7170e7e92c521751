/*
 * Carries one wedding plan segment decoded from JSON, joining its date, time, venue and status
 * with the linked merchant order and service.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode as 0 for segmentId and null otherwise;
 * dates and times stay raw strings.
 */
@Serializable
data class MerchantWeddingPlanSegment(
    @SerialName("segment_id") val segmentId: Int = 0,
    @SerialName("segment_key") val segmentKey: String? = null,
    val title: String? = null,
    @SerialName("event_date") val eventDate: String? = null,
    @SerialName("event_time") val eventTime: String? = null,
    @SerialName("segment_status") val segmentStatus: String? = null,
    @SerialName("venue_display_name") val venueDisplayName: String? = null,
    @SerialName("merchant_order_id") val merchantOrderId: Int? = null,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("order_status") val orderStatus: String? = null,
    @SerialName("order_status_display") val orderStatusDisplay: String? = null,
    @SerialName("service_name") val serviceName: String? = null,
)

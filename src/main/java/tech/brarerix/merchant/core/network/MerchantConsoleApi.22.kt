package tech.brarerix.merchant.core.network

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.MerchantNotificationItem
import tech.brarerix.merchant.core.models.MerchantWallCohostOffer
import tech.brarerix.merchant.core.models.MerchantWallCohostPayload
import tech.brarerix.merchant.core.models.MerchantWeddingPlansPayload
import tech.brarerix.merchant.core.models.NotificationListPage
import tech.brarerix.merchant.core.models.NotificationUnreadPayload
import tech.brarerix.merchant.core.models.TrafficReorderBody
import tech.brarerix.merchant.core.models.TrafficReorderResult
import tech.brarerix.merchant.core.models.WallCohostRequestBody

/**
 * Endpoints for the merchant console and notifications. When fixtures are enabled, the traffic and
 * notification calls return canned values without touching the network. The wedding-plan and
 * wall-cohost calls always go to the server.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun reorderTrafficPlacements(order: List<Int>): TrafficReorderResult {
        // With fixtures on, this reports every id as reordered. For example, [4, 1, 7] gives a
        // count of 3.
        if (fixtures.enabled()) return TrafficReorderResult(order.size)
        // The request body is encoded with the injected json, but responses are decoded with
        // client.json.
        val body = json.encodeToString(TrafficReorderBody(order))
        return client.postRaw("/api/v1/merchant-console/traffic/placements/reorder/", body, auth = true)
            .let { raw ->
                // Prefer the enveloped response; fall back to a bare payload when that fails or has no data.
                runCatching {
                    val envelope = client.json.decodeFromString(ApiEnvelope.serializer(TrafficReorderResult.serializer()), raw)
                    // Only an explicit false counts as failure. A missing success flag is
                    // accepted, and a null data field then goes to the bare decode.
                    if (envelope.success == false) {
                        throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
                    }
                    envelope.data
                }.getOrNull() ?: client.json.decodeFromString(TrafficReorderResult.serializer(), raw)
            }
    }

    /**
     * This fetches a single page of up to pageSize items and does no paging. Expired notifications
     * are filtered out by the server.
     */
    suspend fun notifications(pageSize: Int = 50): List<MerchantNotificationItem> {
        if (fixtures.enabled()) return emptyList()
        val raw = client.getRaw(
            "/api/v1/notifications/",
            query = mapOf("page_size" to pageSize.toString(), "exclude_expired" to "true"),
        )
        // The parentheses make .results read from whichever decode succeeded. If both decodes
        // fail, the exception propagates.
        return (runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(NotificationListPage.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(NotificationListPage.serializer(), raw)).results
    }

    suspend fun notificationUnreadCount(): Int {
        if (fixtures.enabled()) return 0
        val raw = client.getRaw("/api/v1/notifications/unread-count/", query = emptyMap())
        return (runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(NotificationUnreadPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(NotificationUnreadPayload.serializer(), raw)).unreadCount
    }

    suspend fun markNotificationRead(id: Int) {
        if (fixtures.enabled()) return
        // The decoded item is thrown away. Decoding still runs, so a body that fits neither shape
        // raises an exception.
        val raw = client.getRaw("/api/v1/notifications/$id/", query = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantNotificationItem.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantNotificationItem.serializer(), raw)
    }

    suspend fun markAllNotificationsRead() {
        if (fixtures.enabled()) return
        // The endpoint receives an empty JSON object as its body, and the response is ignored.
        client.postRaw("/api/v1/notifications/mark-all-read/", "{}")
    }

    suspend fun weddingPlans(limit: Int = 50): MerchantWeddingPlansPayload {
        val raw = client.getRaw(
            "/api/v1/merchant-console/wedding-plans/",
            query = mapOf("limit" to limit.toString()),
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantWeddingPlansPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantWeddingPlansPayload.serializer(), raw)
    }

    suspend fun wallCohostOffers(status: String? = null): MerchantWallCohostPayload {
        // A null or blank status leaves out the filter entirely instead of sending an empty value.
        val query = status?.takeIf { it.isNotBlank() }?.let { mapOf("status" to it) } ?: emptyMap()
        val raw = client.getRaw("/api/v1/merchant-console/wall-cohost/", query = query)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantWallCohostPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantWallCohostPayload.serializer(), raw)
    }

    suspend fun requestWallCohost(orderId: Int, note: String = ""): MerchantWallCohostOffer {
        val body = json.encodeToString(WallCohostRequestBody(note))
        val raw = client.postRaw("/api/v1/merchant-console/orders/$orderId/wall-cohost/", body, auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantWallCohostOffer.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantWallCohostOffer.serializer(), raw)
    }

}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.TrafficPayRequest
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPaymentStatus
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficPlacementCreateBody
import tech.brarerix.merchant.core.models.TrafficPlacementsPayload
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.models.TrafficProductsPayload

class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    // Each response is read as an ApiEnvelope first; if that fails or carries no data,
    // the raw body is decoded as the bare payload instead.
    suspend fun trafficPlacements(status: String? = null): List<TrafficPlacement> {
        // In fixture mode no request is made and the list is always empty. The create, submit, pay
        // and status calls below have no such check.
        if (fixtures.enabled()) return emptyList()
        // A null or blank status sends no query parameter at all, so the server receives an
        // unfiltered request rather than an empty filter.
        val query = status?.takeIf { it.isNotBlank() }?.let { mapOf("status" to it) } ?: emptyMap()
        val raw = client.getRaw("/api/v1/merchant-console/traffic/placements/", query = query)
        // The envelope decode is tried first. If that block throws or yields null data, the same
        // raw body is decoded again below as the bare payload.
        val payload = runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPlacementsPayload.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPlacementsPayload.serializer(), raw)
        // The result is only the items list, so any other fields of the payload are dropped here.
        return payload.items
    }

    suspend fun trafficProducts(): List<TrafficProduct> {
        if (fixtures.enabled()) return emptyList()
        val raw = client.getRaw("/api/v1/merchant-console/traffic/products/", query = emptyMap())
        val payload = runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficProductsPayload.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficProductsPayload.serializer(), raw)
        return payload.items
    }

    /**
     * The body is encoded with this class's json, while responses are decoded with client.json.
     */
    suspend fun createTrafficPlacement(body: TrafficPlacementCreateBody): TrafficPlacement {
        val raw = client.postRaw(
            "/api/v1/merchant-console/traffic/placements/",
            json.encodeToString(TrafficPlacementCreateBody.serializer(), body),
            true,
        )
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPlacement.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPlacement.serializer(), raw)
    }

    suspend fun submitTrafficPlacement(id: Int): TrafficPlacement {
        // This action carries no fields, but an empty JSON object is still sent as the request
        // body.
        val raw = client.postRaw("/api/v1/merchant-console/traffic/placements/$id/submit/", "{}", true)
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPlacement.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPlacement.serializer(), raw)
    }

    suspend fun markPaidTrafficPlacement(id: Int): TrafficPlacement {
        val raw = client.postRaw("/api/v1/merchant-console/traffic/placements/$id/mark-paid/", "{}", true)
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPlacement.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPlacement.serializer(), raw)
    }

    /**
     * The trade type defaults to "native" when the caller gives none. It is sent as the only field
     * set on the pay request.
     */
    suspend fun payTrafficPlacement(id: Int, tradeType: String = "native"): TrafficPayResult {
        val raw = client.postRaw(
            "/api/v1/merchant-console/traffic/placements/$id/pay/",
            json.encodeToString(TrafficPayRequest.serializer(), TrafficPayRequest(tradeType = tradeType)),
            true,
        )
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPayResult.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPayResult.serializer(), raw)
    }

    /**
     * Payment status is queried through the same pay endpoint as payTrafficPlacement. The request
     * is told apart only by action = "payment_status" and the order number, which is passed on
     * even when null.
     */
    suspend fun trafficPlacementPaymentStatus(id: Int, orderNo: String?): TrafficPaymentStatus {
        val raw = client.postRaw(
            "/api/v1/merchant-console/traffic/placements/$id/pay/",
            json.encodeToString(
                TrafficPayRequest.serializer(),
                TrafficPayRequest(action = "payment_status", outTradeNo = orderNo),
            ),
            true,
        )
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPaymentStatus.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPaymentStatus.serializer(), raw)
    }
}

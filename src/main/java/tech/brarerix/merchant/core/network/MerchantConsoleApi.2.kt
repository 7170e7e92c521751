package tech.brarerix.merchant.core.network

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.DiningPayload
import tech.brarerix.merchant.core.models.OrderActionBody
import tech.brarerix.merchant.core.models.OrderActionResult
import tech.brarerix.merchant.core.models.OrderDiningActionBody
import tech.brarerix.merchant.core.models.OrderDiningActionResponse
import tech.brarerix.merchant.core.models.OrderDiningLinePatchBody
import tech.brarerix.merchant.core.models.OrderSummary

class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    /**
     * 优先按包络解码 `/orders/{id}/`，失败再裸解码对象；Fixtures 模式下从列表或本地样例取。
     */
    suspend fun orderDetail(id: Int): OrderSummary {
        if (!fixtures.enabled()) {
            val path = "/api/v1/merchant-console/orders/$id/"
            val rawText = client.getRaw(path, query = emptyMap())
            runCatching {
                val env = client.json.decodeFromString(ApiEnvelope.serializer(OrderSummary.serializer()), rawText)
                if (env.success == false) throw ApiException(400, env.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText)
                // Returning from inside the runCatching lambda leaves orderDetail directly. A null
                // data falls through to decoding the whole text as a bare OrderSummary.
                env.data?.let { return it }
            }
            return client.json.decodeFromString(OrderSummary.serializer(), rawText)
        }
        // In fixture mode an order found in the list wins, so the detail matches what the list
        // showed.
        val fromList = orders().items.find { it.id == id }
        if (fromList != null) return FixtureOrderStore.apply(fromList)
        val raw = fixtures.loadRaw("order_detail")
        val el = fixtures.json.parseToJsonElement(raw)
        val unwrapped =
            if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
        val decoded = fixtures.json.decodeFromJsonElement(OrderSummary.serializer(), unwrapped)
        // One sample serves every id. Asking for 42 returns the sample with its id rewritten to
        // 42.
        val baseFix = if (decoded.id != id) decoded.copy(id = id) else decoded
        return FixtureOrderStore.apply(baseFix)
    }

    /** 包络解包，失败再裸解码。 */
    suspend fun orderDining(orderId: Int): DiningPayload {
        val path = "/api/v1/merchant-console/orders/$orderId/dining/"
        val rawText = client.getRaw(path, query = emptyMap())
        runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(DiningPayload.serializer()), rawText)
            if (env.success == false) throw ApiException(400, env.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(DiningPayload.serializer(), rawText)
    }

    /**
     * Unlike orderDetail and orderAction, this and patchOrderDiningLine have no fixture branch and
     * always call the server.
     */
    suspend fun postOrderDining(orderId: Int, body: OrderDiningActionBody): DiningPayload {
        // Request bodies are encoded with this class's json, while responses are decoded with
        // client.json.
        val encoded = json.encodeToString(body)
        val path = "/api/v1/merchant-console/orders/$orderId/dining/"
        val rawText = client.postRaw(path, encoded, authorized = true)
        val resp =
            runCatching {
                client.json.decodeFromString(ApiEnvelope.serializer(OrderDiningActionResponse.serializer()), rawText)
                    .also { if (it.success == false) throw ApiException(400, it.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText) }
                    .data!!
            }.getOrElse { client.json.decodeFromString(OrderDiningActionResponse.serializer(), rawText) }
        // A response without dining is an error, not an empty payload.
        return resp.dining ?: throw IllegalStateException("\u70b9\u9910\u54cd\u5e94\u4e3a\u7a7a")
    }

    suspend fun patchOrderDiningLine(orderId: Int, lineId: Int, body: OrderDiningLinePatchBody): DiningPayload {
        val encoded = json.encodeToString(body)
        val path = "/api/v1/merchant-console/orders/$orderId/dining/lines/$lineId/"
        val rawText = client.patchRaw(path, encoded, authorized = true)
        val resp =
            runCatching {
                client.json.decodeFromString(ApiEnvelope.serializer(OrderDiningActionResponse.serializer()), rawText)
                    .also { if (it.success == false) throw ApiException(400, it.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText) }
                    .data!!
            }.getOrElse { client.json.decodeFromString(OrderDiningActionResponse.serializer(), rawText) }
        return resp.dining ?: throw IllegalStateException("\u70b9\u9910\u54cd\u5e94\u4e3a\u7a7a")
    }

    suspend fun orderAction(id: Int, body: OrderActionBody): OrderActionResult {
        if (!fixtures.enabled()) {
            val encoded = json.encodeToString(body)
            val path = "/api/v1/merchant-console/orders/$id/action/"
            val rawText = client.postRaw(path, encoded, authorized = true)
            runCatching {
                val env = client.json.decodeFromString(ApiEnvelope.serializer(OrderActionResult.serializer()), rawText)
                if (env.success == false) throw ApiException(400, env.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText)
                env.data?.let { return it }
            }
            return client.json.decodeFromString(OrderActionResult.serializer(), rawText)
        }
        // If detail lookup fails, the action is applied to a minimal pending order, so fixture
        // actions still return a result.
        val base = runCatching { orderDetail(id) }.getOrElse {
            OrderSummary(id = id, status = "pending", statusDisplay = "\u5f85\u786e\u8ba4")
        }
        val updated = FixtureOrderStore.recordAction(id, base, body.action)
        return OrderActionResult(
            id = id,
            newStatus = updated.status,
            newStatusDisplay = updated.statusDisplay,
            message = "\u64cd\u4f5c\u6210\u529f\uff08Fixtures \u6a21\u62df\uff09",
            allowedActions = updated.merchantActions,
        )
    }
}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.AccessResponse
import tech.brarerix.merchant.core.models.DashboardPayload
import tech.brarerix.merchant.core.models.OrderQueuePayload
import tech.brarerix.merchant.core.models.OrdersListPayload
import tech.brarerix.merchant.core.models.StoreSwitchBody

/**
 * This json only encodes request bodies. Responses are decoded with client.json, and fixtures with
 * fixtures.json.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json = Json { ignoreUnknownKeys = true; isLenient = true },
) {
    suspend fun fetchAccess(): AccessResponse {
        if (fixtures.enabled()) {
            // A fixture may or may not wrap its payload in a data object. Both shapes decode the
            // same way.
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("me_access"))
            // fixture 可能带有 data 外层，有则取其内容
            return fixtures.json.decodeFromJsonElement(
                AccessResponse.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
        }

        val raw = client.getRaw("/api/v1/merchant-console/me/access/", params = emptyMap())
        // The return inside let leaves fetchAccess itself. An envelope that fails to parse, or
        // carries no data, falls through to decoding the raw body as a bare AccessResponse. Only
        // an ApiException is rethrown.
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(AccessResponse.serializer()), raw)
            // Only an explicit false counts as failure; a missing success field passes. The status
            // is always 400, whatever the HTTP response was.
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(AccessResponse.serializer(), raw)
    }

    /**
     * 切换当前门店，返回新的访问上下文。
     * fixture 模式下返回 me_access 样例。
     */
    suspend fun switchStore(merchantId: Int): AccessResponse {
        // In fixture mode merchantId is ignored, and the same me_access sample as fetchAccess is
        // returned.
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("me_access"))
            return fixtures.json.decodeFromJsonElement(
                AccessResponse.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
        }

        val raw = client.postRaw(
            path = "/api/v1/merchant-console/me/stores/switch/",
            bodyJson = json.encodeToString(StoreSwitchBody.serializer(), StoreSwitchBody(merchantId)),
            true,
        )
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(AccessResponse.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(AccessResponse.serializer(), raw)
    }

    suspend fun dashboard(): DashboardPayload {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("dashboard"))
            val payload = fixtures.json.decodeFromJsonElement(
                DashboardPayload.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
            // Only fixture orders go through FixtureOrderStore.applyAll. Live orders are returned
            // as the server sends them.
            return payload.copy(recentOrders = FixtureOrderStore.applyAll(payload.recentOrders))
        }

        val raw = client.getRaw("/api/v1/merchant-console/dashboard/", params = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(DashboardPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(DashboardPayload.serializer(), raw)
    }

    suspend fun orders(status: String? = null, page: Int = 1): OrdersListPayload {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("orders_list"))
            val payload = fixtures.json.decodeFromJsonElement(
                OrdersListPayload.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
            return payload.copy(items = FixtureOrderStore.applyAll(payload.items))
        }

        val params = buildMap {
            // page is always sent, so page 1 is explicit.
            put("page", page.toString())
            // A null or blank status means no filter, rather than an empty status parameter.
            if (!status.isNullOrBlank()) put("status", status)
        }
        val raw = client.getRaw("/api/v1/merchant-console/orders/", params = params)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(OrdersListPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(OrdersListPayload.serializer(), raw)
    }

    suspend fun ordersQueue(
        scope: String = "day",
        date: String? = null,
        resourceId: Int? = null,
        search: String? = null,
    ): OrderQueuePayload {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("orders_queue"))
            val payload = fixtures.json.decodeFromJsonElement(
                OrderQueuePayload.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
            return payload.copy(items = FixtureOrderStore.applyAll(payload.items))
        }

        val params = buildMap {
            put("scope", scope)
            // date is dropped when scope is "all", even if one was given.
            if (!date.isNullOrBlank() && scope != "all") put("date", date)
            // Null, zero or negative resourceId sends no filter.
            if (resourceId != null && resourceId > 0) put("resource_id", resourceId.toString())
            // A blank search is left out, so it does not match against an empty string.
            if (!search.isNullOrBlank()) put("search", search)
        }
        val raw = client.getRaw("/api/v1/merchant-console/orders/queue/", params = params)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(OrderQueuePayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(OrderQueuePayload.serializer(), raw)
    }
}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.FrontdeskTodayPayload
import tech.brarerix.merchant.core.models.PrepCalendarPayload
import tech.brarerix.merchant.core.models.PrepListPayload
import tech.brarerix.merchant.core.models.WaitlistConvertResponse
import tech.brarerix.merchant.core.models.WaitlistEntry
import tech.brarerix.merchant.core.models.WaitlistPatchBody
import tech.brarerix.merchant.core.models.WaitlistPayload

/**
 * Fixture mode covers frontdeskToday, waitlist, convertWaitlist and updateWaitlistEntry, which
 * then make no network call. prepCalendar and prepList have no fixture branch and always call the
 * server.
 */
@Suppress("LargeClass")
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun frontdeskToday(search: String?, resourceId: Int?): FrontdeskTodayPayload {
        if (fixtures.enabled()) {
            val fixture = fixtures.loadRaw("frontdesk_today")
            val element = fixtures.json.parseToJsonElement(fixture)
            // Fixtures may be wrapped in an envelope; unwrap its "data" field when present.
            val data = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            val payload = fixtures.json.decodeFromJsonElement(FrontdeskTodayPayload.serializer(), data)
            val queue = payload.queue
            // Fixture queue items are rewritten by FixtureOrderStore.applyAll before returning. A
            // null queue stays null.
            return payload.copy(
                queue = queue?.copy(items = FixtureOrderStore.applyAll(queue.items)),
            )
        }
        val query = buildMap {
            // include_hall_status is always sent as "1", whatever the other arguments are.
            put("include_hall_status", "1")
            // A null, empty or whitespace-only search is left out of the query. Otherwise it is
            // trimmed, so " 12 " is sent as "12".
            if (!search.isNullOrBlank()) put("search", search.trim())
            if (resourceId != null) put("resource_id", resourceId.toString())
        }
        val raw = client.getRaw("/api/v1/merchant-console/frontdesk/today/", query = query)
        // Read the API envelope first; fall back to a bare payload when that yields nothing.
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(FrontdeskTodayPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(FrontdeskTodayPayload.serializer(), raw)
    }

    suspend fun waitlist(status: String? = null): WaitlistPayload {
        if (fixtures.enabled()) {
            val fixture = fixtures.loadRaw("waitlist")
            val element = fixtures.json.parseToJsonElement(fixture)
            val data = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            return fixtures.json.decodeFromJsonElement(WaitlistPayload.serializer(), data)
        }
        val query = buildMap {
            // A null or blank status means no status filter. A non-blank status is sent untrimmed.
            if (!status.isNullOrBlank()) put("status", status)
        }
        val raw = client.getRaw("/api/v1/merchant-console/waitlist/", query = query)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(WaitlistPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(WaitlistPayload.serializer(), raw)
    }

    suspend fun convertWaitlist(id: Int): WaitlistConvertResponse {
        // Fixture mode ignores id and always returns order 999 without a request.
        if (fixtures.enabled()) return WaitlistConvertResponse(orderId = 999, orderNo = "MO-FIXTURE-999")
        // The convert call sends an empty JSON object as its body.
        val raw = client.postRaw("/api/v1/merchant-console/waitlist/$id/convert/", "{}", true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(WaitlistConvertResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(WaitlistConvertResponse.serializer(), raw)
    }

    suspend fun updateWaitlistEntry(id: Int, body: WaitlistPatchBody): WaitlistEntry {
        if (fixtures.enabled()) {
            // Fixture mode echoes the given id and ignores body.
            return WaitlistEntry(id = id, queueNo = "Fixtures", status = "待处理")
        }
        // The request body is encoded with this class's json, while responses are decoded with
        // client.json.
        val payload = json.encodeToString(WaitlistPatchBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/waitlist/$id/", payload, true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(WaitlistEntry.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(WaitlistEntry.serializer(), raw)
    }

    /**
     * from and to are passed through unchanged, and scene defaults to "all".
     */
    suspend fun prepCalendar(from: String, to: String, scene: String = "all"): PrepCalendarPayload {
        val raw = client.getRaw(
            "/api/v1/merchant-console/dining/prep-calendar/",
            query = mapOf("from" to from, "to" to to, "scene" to scene),
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(PrepCalendarPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(PrepCalendarPayload.serializer(), raw)
    }

    suspend fun prepList(eventDate: String, scene: String = "all", includeBom: Boolean = false): PrepListPayload {
        val raw = client.getRaw(
            "/api/v1/merchant-console/dining/prep-list/",
            query = mapOf(
                "event_date" to eventDate,
                "scene" to scene,
                "include_bom" to if (includeBom) "1" else "0",
            ),
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(PrepListPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(PrepListPayload.serializer(), raw)
    }

}

package tech.brarerix.merchant.core.network

import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.BookingCreateBody
import tech.brarerix.merchant.core.models.BookingCreateResponse
import tech.brarerix.merchant.core.models.FinanceReportPayload
import tech.brarerix.merchant.core.models.FinanceWithdrawalPayload
import tech.brarerix.merchant.core.models.MembersPayload
import tech.brarerix.merchant.core.models.ShiftDetailPayload
import tech.brarerix.merchant.core.models.ShiftListPayload

// Merchant console calls: each reads fixtures when they are enabled and otherwise
// calls the remote API.
class MerchantConsoleApi(
    private val client: ApiClient,
    private val json: Json,
    private val fixtures: FixtureStore,
) {
    suspend fun createBooking(body: BookingCreateBody): BookingCreateResponse {
        if (fixtures.enabled()) {
            // This is null when resourceId is null or matches no fixture resource, and the fixed
            // default name is used in that case.
            val resName = body.resourceId?.let { id ->
                bookableResources().resources.firstOrNull { it.id == id }?.name
            }
            return BookingCreateResponse(
                bookingId = Random.nextInt(200, 999),
                displayCode = "MO-FIXTURE-${Random.nextInt(1000, 9999)}",
                resourceName = resName ?: "A宴会厅",
                timeRange = "${body.startTime}–",
            )
        }
        // Requests are encoded with this class's json, while responses are decoded with
        // client.json, so the settings of each instance apply to a different direction.
        val payload = json.encodeToString(BookingCreateBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/bookings/create/", payload, wrapAsJsonBody = true)
        // Any failure reading the envelope falls back to decoding the raw body directly.
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(BookingCreateResponse.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            // When the envelope decodes but carries no data, the whole raw body is decoded as the
            // payload itself, so both wrapped and bare responses are accepted.
            wrapped.data ?: client.json.decodeFromString(BookingCreateResponse.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(BookingCreateResponse.serializer(), raw)
        }
    }

    suspend fun members(): MembersPayload {
        if (fixtures.enabled()) {
            val text = fixtures.loadRaw("members")
            val root = fixtures.json.parseToJsonElement(text)
            // Fixture files may hold either an envelope with a "data" field or the bare payload.
            // Any other JSON shape goes straight to the payload decoder.
            val body = if (root is JsonObject && root.containsKey("data")) {
                root["data"]!!
            } else {
                root
            }
            return fixtures.json.decodeFromJsonElement(MembersPayload.serializer(), body)
        }
        val raw = client.getRaw("/api/v1/merchant-console/members/", query = emptyMap())
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(MembersPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(MembersPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(MembersPayload.serializer(), raw)
        }
    }

    suspend fun financeReport(
        period: String = "this_month",
        basis: String? = null,
        from: String? = null,
        to: String? = null,
    ): FinanceReportPayload {
        if (fixtures.enabled()) {
            val text = fixtures.loadRaw("finance_report")
            val root = fixtures.json.parseToJsonElement(text)
            val body = if (root is JsonObject && root.containsKey("data")) {
                root["data"]!!
            } else {
                root
            }
            return fixtures.json.decodeFromJsonElement(FinanceReportPayload.serializer(), body)
        }
        val query = buildMap {
            put("period", period)
            // Optional filters are trimmed and sent only when non-blank. For example, basis = "  "
            // is omitted, and from = " 2024-01 " is sent as "2024-01". The period parameter is
            // always sent.
            basis?.trim()?.takeIf { it.isNotBlank() }?.let { put("basis", it) }
            from?.trim()?.takeIf { it.isNotBlank() }?.let { put("from", it) }
            to?.trim()?.takeIf { it.isNotBlank() }?.let { put("to", it) }
        }
        val raw = client.getRaw("/api/v1/merchant-console/finance-reports/", query = query)
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(FinanceReportPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(FinanceReportPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(FinanceReportPayload.serializer(), raw)
        }
    }

    suspend fun withdrawalFinance(): FinanceWithdrawalPayload {
        if (fixtures.enabled()) {
            val text = fixtures.loadRaw("finance_withdrawal")
            val root = fixtures.json.parseToJsonElement(text)
            val body = if (root is JsonObject && root.containsKey("data")) {
                root["data"]!!
            } else {
                root
            }
            return fixtures.json.decodeFromJsonElement(FinanceWithdrawalPayload.serializer(), body)
        }
        val raw = client.getRaw("/api/v1/merchant-console/withdrawal/", query = emptyMap())
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(FinanceWithdrawalPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(FinanceWithdrawalPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(FinanceWithdrawalPayload.serializer(), raw)
        }
    }

    suspend fun cashierShifts(limit: Int = 15): ShiftListPayload {
        // In fixture mode this returns an empty default payload without reading any file.
        if (fixtures.enabled()) return ShiftListPayload()
        val raw = client.getRaw(
            "/api/v1/merchant-console/cashier/shifts/",
            query = mapOf("limit" to limit.toString()),
        )
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(ShiftListPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(ShiftListPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(ShiftListPayload.serializer(), raw)
        }
    }

    suspend fun cashierShiftDetail(shiftId: Int): ShiftDetailPayload {
        if (fixtures.enabled()) return ShiftDetailPayload()
        // shiftId is placed directly into the path segment.
        val raw = client.getRaw("/api/v1/merchant-console/cashier/shifts/$shiftId/detail/", query = emptyMap())
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(ShiftDetailPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(ShiftDetailPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(ShiftDetailPayload.serializer(), raw)
        }
    }
}

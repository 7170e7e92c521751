package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.EmailSettingsPayload
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosOpenSessionBody
import tech.brarerix.merchant.core.models.PosSessionGuestsPayload
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.models.PosTableQrcodePayload
import tech.brarerix.merchant.core.models.PosTablesPayload
import tech.brarerix.merchant.core.models.StoreQrAnalytics
import tech.brarerix.merchant.core.models.StoreQrCreateBody
import tech.brarerix.merchant.core.models.StoreQrResponse

/**
 * Wraps the merchant-console endpoints. Each call checks fixtures.enabled() first and, when it is
 * set, returns canned data without touching the network, so screens can be built with no backend.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    /** POST /merchant-console/store/qrcode/ */
    suspend fun createStoreQrcode(body: StoreQrCreateBody): StoreQrResponse {
        // Fixture mode returns a fixed record. Only intent comes from the request, and it falls
        // back to "walk_in" when the request leaves it null.
        if (fixtures.enabled()) {
            return StoreQrResponse(
                id = 1,
                name = "幸福宴会厅",
                url = "fixture",
                intent = body.intent ?: "walk_in",
                resource_id = null,
            )
        }
        // The request body is encoded with this class's own Json instance, while responses are
        // decoded with client.json.
        val raw = client.postRaw(
            path = "/api/v1/merchant-console/store/qrcode/",
            jsonBody = json.encodeToString(StoreQrCreateBody.serializer(), body),
            withCsrf = true,
        )
        // Two response shapes are accepted. The body is first read as an ApiEnvelope wrapping the
        // payload. If that decode throws or leaves data null, the same raw text is decoded again
        // as the bare payload, and any error from that second decode reaches the caller.
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(StoreQrResponse.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(StoreQrResponse.serializer(), raw)
    }

    /** GET /merchant-console/store/qrcode/analytics/ */
    suspend fun storeQrAnalytics(days: Int = 7): StoreQrAnalytics {
        if (fixtures.enabled()) {
            return StoreQrAnalytics(scan_count = 12, reservation_count = 3, days = days)
        }
        // Days goes out as a query-string value, so the default of 7 becomes "days=7".
        val raw = client.getRaw("/api/v1/merchant-console/store/qrcode/analytics/", query = mapOf("days" to days.toString()))
        // Same envelope-then-bare-payload decode as createStoreQrcode.
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(StoreQrAnalytics.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(StoreQrAnalytics.serializer(), raw)
    }

    /** GET /merchant-console/pos/tables/ */
    suspend fun posTables(): PosTablesPayload {
        // The canned tables cover one free and one occupied table on different floors, so both
        // status branches can be seen at once.
        if (fixtures.enabled()) {
            return PosTablesPayload(
                tables = listOf(
                    PosTableItem(
                        resource_id = 1,
                        number = "A001",
                        zone_id = 11,
                        zone_label = "1楼 / A区",
                        floor_id = 1,
                        floor_label = "1楼",
                        status = "free",
                    ),
                    PosTableItem(
                        resource_id = 2,
                        number = "B201",
                        zone_id = 22,
                        zone_label = "2楼 / 散台区",
                        floor_id = 2,
                        floor_label = "2楼",
                        status = "occupied",
                        order_id = 101,
                        order_code = "W-101",
                        current_guest_count = 4,
                        current_spent_amount = 35,
                    ),
                ),
                dine_in_zones = listOf(
                    PosDineInZone(11, "1楼 / A区", "1楼 / A区", "A区", floor_id = 1, sort_order = 1),
                    PosDineInZone(22, "2楼 / 散台区", "2楼 / 散台区", "散台区", floor_id = 2, sort_order = 1),
                ),
                dine_in_floors = listOf(
                    PosDineInFloor(1, "1楼", "1楼", rank = 1),
                    PosDineInFloor(2, "2楼", "2楼", rank = 1),
                ),
                last_refresh_at = "Fixtures 散台数据",
            )
        }
        val raw = client.getRaw("/api/v1/merchant-console/pos/tables/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(PosTablesPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(PosTablesPayload.serializer(), raw)
    }

    /** POST /merchant-console/pos/sessions/open/ */
    suspend fun openPosSession(body: PosOpenSessionBody) {
        // With fixtures on, this call is a no-op and returns nothing to check.
        if (fixtures.enabled()) return
        // The response body is not read, so the caller gets no data back from opening a session.
        client.postRaw(
            path = "/api/v1/merchant-console/pos/sessions/open/",
            jsonBody = json.encodeToString(PosOpenSessionBody.serializer(), body),
        )
    }

    /** POST /merchant-console/pos/tables/{resource_id}/qrcode/ */
    suspend fun generatePosTableQrcode(resourceId: Int): PosTableQrcodePayload {
        if (fixtures.enabled()) {
            return PosTableQrcodePayload(
                resource_id = resourceId,
                resource_number = "A001",
                resource_url = "fixture",
                qrcode = "",
            )
        }
        // The table id travels in the path, so the JSON body is just an empty object.
        val raw = client.postRaw(
            path = "/api/v1/merchant-console/pos/tables/$resourceId/qrcode/",
            jsonBody = "{}",
            withCsrf = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(PosTableQrcodePayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(PosTableQrcodePayload.serializer(), raw)
    }

    /** POST /merchant-console/pos/sessions/{order_id}/close/ */
    suspend fun closePosSession(orderId: Int) {
        // With fixtures on, nothing is sent. Otherwise the order id goes in the path and the
        // response is ignored.
        if (fixtures.enabled()) return
        client.postRaw(
            path = "/api/v1/merchant-console/pos/sessions/$orderId/close/",
            jsonBody = "{}",
        )
    }

    /** POST /merchant-console/pos/sessions/{order_id}/confirm-release/ */
    suspend fun confirmPosRelease(orderId: Int) {
        if (fixtures.enabled()) return
        client.postRaw(
            path = "/api/v1/merchant-console/pos/sessions/$orderId/confirm-release/",
            jsonBody = "{}",
        )
    }

    /** GET /merchant-console/pos/sessions/{order_id}/guests/ */
    suspend fun listPosSessionGuests(orderId: Int): PosSessionGuestsPayload {
        // Fixture mode returns the payload built from its default constructor values.
        if (fixtures.enabled()) return PosSessionGuestsPayload()
        val raw = client.getRaw("/api/v1/merchant-console/pos/sessions/$orderId/guests/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(PosSessionGuestsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(PosSessionGuestsPayload.serializer(), raw)
    }

    /** GET /merchant-console/email-settings/ */
    suspend fun emailSettings(): EmailSettingsPayload {
        if (fixtures.enabled()) {
            // The canned settings are disabled but still carry one recipient, so a recipient list
            // can be shown even when the feature is off.
            return EmailSettingsPayload(enabled = false, recipients = listOf("owner@example.com"))
        }
        val raw = client.getRaw("/api/v1/merchant-console/email-settings/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(EmailSettingsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(EmailSettingsPayload.serializer(), raw)
    }

}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.BookingRulesPatchBody
import tech.brarerix.merchant.core.models.BookingRulesPayload
import tech.brarerix.merchant.core.models.GuestCheckoutIssueBody
import tech.brarerix.merchant.core.models.GuestCheckoutQrcodeIssueResponse
import tech.brarerix.merchant.core.models.ResourceCategoriesPayload
import tech.brarerix.merchant.core.models.ResourceCreateBody
import tech.brarerix.merchant.core.models.ResourceCreateResponse
import tech.brarerix.merchant.core.models.ResourcePatchBody
import tech.brarerix.merchant.core.models.SlotsGenerateBody
import tech.brarerix.merchant.core.models.SlotsGenerateResult

// Merchant console calls for guest checkout codes, booking rules, slots and bookable
// resources; each can answer from local fixtures instead of the network.
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    /** 为订单签发客人结账二维码。 */
    suspend fun issueGuestCheckoutQrcode(orderId: Int, refresh: Boolean): GuestCheckoutQrcodeIssueResponse {
        // Fixed sample values; refresh has no effect in fixture mode.
        if (fixtures.enabled()) return GuestCheckoutQrcodeIssueResponse(orderId, "MO-FIXTURE-$orderId", "测试客户", "A宴会厅")
        val raw = client.postRaw("/api/v1/merchant-console/orders/$orderId/guest-checkout-qrcode/", json.encodeToString(GuestCheckoutIssueBody.serializer(), GuestCheckoutIssueBody(refresh = refresh)), requiresAuth = true)
        // 优先按信封 {success, message, data} 解析,不成再按裸数据解析。
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(GuestCheckoutQrcodeIssueResponse.serializer()), raw)
            // Only an explicit false counts as failure, so a body without a success field is
            // accepted. The code is always 400, whatever HTTP status came back.
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            // This return leaves issueGuestCheckoutQrcode itself, not just the lambda; an envelope
            // whose data is null falls through to the bare decode.
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(GuestCheckoutQrcodeIssueResponse.serializer(), raw)
    }

    /** 预约/日历设置 + 休馆信息。 */
    suspend fun bookingRules(): BookingRulesPayload {
        if (fixtures.enabled()) {
            // fixture 可能带一层 {"data": ...} 外壳。
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("booking_rules"))
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            return fixtures.json.decodeFromJsonElement(BookingRulesPayload.serializer(), payload)
        }
        val raw = client.getRaw("/api/v1/merchant-console/booking-rules/", query = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(BookingRulesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(BookingRulesPayload.serializer(), raw)
    }

    /** 改设置(PATCH)。 */
    suspend fun updateBookingRules(body: BookingRulesPatchBody): BookingRulesPayload {
        if (fixtures.enabled()) {
            // fixture:把补丁非空字段合进 booking_rules,回显效果可见。
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("booking_rules"))
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            // The fixture is reloaded on every call and never written back, so patches don't
            // accumulate and a later bookingRules() still shows the stored values.
            val base: BookingRulesPayload = fixtures.json.decodeFromJsonElement(BookingRulesPayload.serializer(), payload)
            // A null patch field keeps the stored value, so in fixture mode no field can be
            // cleared to null.
            return base.copy(
                minAdvanceHours = body.minAdvanceHours ?: base.minAdvanceHours,
                maxAdvanceDays = body.maxAdvanceDays ?: base.maxAdvanceDays,
                bookingReminderHours = body.bookingReminderHours ?: base.bookingReminderHours,
                closedDates = body.closedDates ?: base.closedDates,
                closedWeekdays = body.closedWeekdays ?: base.closedWeekdays,
            )
        }
        val raw = client.patchRaw("/api/v1/merchant-console/booking-rules/", json.encodeToString(BookingRulesPatchBody.serializer(), body), requiresAuth = true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(BookingRulesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(BookingRulesPayload.serializer(), raw)
    }

    /** 批量生成时段。 */
    suspend fun generateSlots(body: SlotsGenerateBody): SlotsGenerateResult {
        // The counts are fixed whatever the body asks: always 42 created and 3 skipped.
        if (fixtures.enabled()) return SlotsGenerateResult(created = 42, skipped = 3)
        val raw = client.postRaw("/api/v1/merchant-console/slots/generate/", json.encodeToString(SlotsGenerateBody.serializer(), body), requiresAuth = true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(SlotsGenerateResult.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(SlotsGenerateResult.serializer(), raw)
    }

    // ─── 可预约资源 CRUD ───

    suspend fun createBookableResource(body: ResourceCreateBody): ResourceCreateResponse {
        // Always id 99, so repeated creates in fixture mode all report the same id.
        if (fixtures.enabled()) return ResourceCreateResponse(id = 99)
        val raw = client.postRaw("/api/v1/merchant-console/resources/", json.encodeToString(ResourceCreateBody.serializer(), body), requiresAuth = true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(ResourceCreateResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(ResourceCreateResponse.serializer(), raw)
    }

    suspend fun updateBookableResource(id: Int, body: ResourcePatchBody) {
        // In fixture mode nothing is stored, so later reads don't reflect the change.
        if (fixtures.enabled()) return
        // The response body is not read, so an envelope with success false is not checked here.
        client.patchRaw("/api/v1/merchant-console/resources/$id/", json.encodeToString(ResourcePatchBody.serializer(), body))
    }

    suspend fun deleteBookableResource(id: Int) {
        if (fixtures.enabled()) return
        client.deleteRaw("/api/v1/merchant-console/resources/$id/")
    }

    suspend fun resourceCategories(): ResourceCategoriesPayload {
        // Returns whatever ResourceCategoriesPayload's defaults hold.
        if (fixtures.enabled()) return ResourceCategoriesPayload()
        val raw = client.getRaw("/api/v1/merchant-console/resource-categories/", query = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(ResourceCategoriesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(ResourceCategoriesPayload.serializer(), raw)
    }

}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.BookableResourcesPayload
import tech.brarerix.merchant.core.models.BookingSlotItem
import tech.brarerix.merchant.core.models.CalendarPayload
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.ResourceBatchBody
import tech.brarerix.merchant.core.models.ResourceBatchResult

/**
 * Reads merchant-console data from the server, or from FixtureStore files when fixtures are
 * enabled, returning the unwrapped payload in both cases.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {

    suspend fun calendar(month: String?): CalendarPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("calendar")
            val root = fixtures.json.parseToJsonElement(raw)
            // Fixtures may be wrapped in a {"data": ...} envelope or be the bare payload.
            val data = if (root is JsonObject && root.containsKey("data")) {
                root.getValue("data")
            } else {
                root
            }
            return fixtures.json.decodeFromJsonElement(CalendarPayload.serializer(), data)
        }
        // A null or blank month omits the parameter entirely rather than sending an empty value.
        val params = if (month.isNullOrBlank()) emptyMap() else mapOf("month" to month)
        val raw = client.getRaw("/api/v1/merchant-console/booking/calendar/", params = params)
        // Any envelope failure falls back to decoding the response as the bare payload.
        return try {
            // The ApiException thrown below is also caught by this catch, so a failed or empty
            // envelope is retried as a bare payload. If that decode fails too, the caller gets the
            // decoding error, not the ApiException.
            val env = client.json.decodeFromString(ApiEnvelope.serializer(CalendarPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            client.json.decodeFromString(CalendarPayload.serializer(), raw)
        }
    }

    suspend fun bookableResources(activeOnly: Boolean = true): BookableResourcesPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("resources")
            val root = fixtures.json.parseToJsonElement(raw)
            val data = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            val payload = fixtures.json.decodeFromJsonElement(BookableResourcesPayload.serializer(), data)
            // Applies the active-only filter locally so fixture results match what active_only=1
            // asks of the server.
            return if (activeOnly) payload.copy(resources = payload.resources.filter { it.isActive }) else payload
        }
        // When activeOnly is false, no parameter is sent at all, rather than "0".
        val params = if (activeOnly) mapOf("active_only" to "1") else emptyMap()
        val raw = client.getRaw("/api/v1/merchant-console/resources/", params = params)
        return try {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(BookableResourcesPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            client.json.decodeFromString(BookableResourcesPayload.serializer(), raw)
        }
    }

    suspend fun batchBookableResources(body: ResourceBatchBody): ResourceBatchResult {
        if (fixtures.enabled()) {
            return ResourceBatchResult(
                created = if (body.action == "create") body.end - body.start + 1 else 0,
                removed = if (body.action == "remove") body.end - body.start + 1 else 0,
                affected = body.end - body.start + 1,
                rangeStart = body.prefix + body.start.toString().padStart(body.padWidth, '0'),
                rangeEnd = body.prefix + body.end.toString().padStart(body.padWidth, '0'),
            )
        }
        // Only this call passes authed = true. The body is encoded with the constructor's json,
        // while replies are decoded with client.json.
        val raw = client.postRaw("/api/v1/merchant-console/resources/batch/", json.encodeToString(ResourceBatchBody.serializer(), body), authed = true)
        return try {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ResourceBatchResult.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            client.json.decodeFromString(ResourceBatchResult.serializer(), raw)
        }
    }

    suspend fun bookingSlots(date: String, resourceId: Int? = null): List<BookingSlotItem> {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("booking_slots")
            val root = fixtures.json.parseToJsonElement(raw)
            val data = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            return fixtures.json.decodeFromJsonElement(ListSerializer(BookingSlotItem.serializer()), data)
                .filter { it.startTime.contains(date) && (resourceId == null || it.resourceId == resourceId) }
        }
        val params = buildMap {
            put("date", date)
            if (resourceId != null) put("resource_id", resourceId.toString())
        }
        val raw = client.getRaw("/api/v1/merchant-console/slots/", params = params)
        return try {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ListSerializer(BookingSlotItem.serializer())), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            client.json.decodeFromString(ListSerializer(BookingSlotItem.serializer()), raw)
        }
    }

    suspend fun services(status: String? = "active"): List<MerchantServiceItem> {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("services")
            val root = fixtures.json.parseToJsonElement(raw)
            val data = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            val all = fixtures.json.decodeFromJsonElement(ListSerializer(MerchantServiceItem.serializer()), data)
            // Results come from FixtureServiceStore rather than directly from the decoded file, so
            // seeding must run before listing.
            FixtureServiceStore.seedIfNeeded(all)
            return FixtureServiceStore.list(status)
        }
        // A null or blank status sends no filter. The default asks for "active" only.
        val params = if (status.isNullOrBlank()) emptyMap() else mapOf("status" to status)
        val raw = client.getRaw("/api/v1/merchant-console/services/", params = params)
        return try {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ListSerializer(MerchantServiceItem.serializer())), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            client.json.decodeFromString(ListSerializer(MerchantServiceItem.serializer()), raw)
        }
    }

}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.HardwareSubscriptionPayload
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MerchantNotificationPreferences
import tech.brarerix.merchant.core.models.MerchantPreferencesPatchBody
import tech.brarerix.merchant.core.models.MerchantPreferencesPayload
import tech.brarerix.merchant.core.models.PushDeviceRegisterBody
import tech.brarerix.merchant.core.models.PushDeviceRegisterResponse
import tech.brarerix.merchant.core.models.PushDeviceUnregisterBody

/**
 * Merchant console endpoints. When fixtures are enabled, every call returns local data and sends
 * no request.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun hardwareSubscription(): HardwareSubscriptionPayload {
        if (fixtures.enabled()) {
            return HardwareSubscriptionPayload(state = "trial", active = true, statusText = "Fixtures：试用中")
        }
        val raw = client.getRaw("/api/v1/merchant-console/hardware-subscription/", query = emptyMap())
        // The response is either wrapped in an ApiEnvelope or is the bare payload.
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(HardwareSubscriptionPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(HardwareSubscriptionPayload.serializer(), raw)
    }

    suspend fun memberPreferences(): MerchantPreferencesPayload {
        if (fixtures.enabled()) {
            return MerchantPreferencesPayload(
                notifications = MerchantNotificationPreferences(true, true, true, false, true, true),
                remoteSynced = true,
            )
        }
        val raw = client.getRaw("/api/v1/merchant-console/me/preferences/", query = emptyMap())
        // Same envelope-then-bare decoding as hardwareSubscription.
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantPreferencesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantPreferencesPayload.serializer(), raw)
    }

    suspend fun updateMemberPreferences(body: MerchantPreferencesPatchBody): MerchantPreferencesPayload {
        if (fixtures.enabled()) {
            // Echoes the requested notifications so the fixture patch reads back what was sent.
            return MerchantPreferencesPayload(notifications = body.notifications, remoteSynced = true)
        }
        // The body is encoded with this class's json, while responses are decoded with
        // client.json.
        val raw = client.patchRaw("/api/v1/merchant-console/me/preferences/", json.encodeToString(body), true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantPreferencesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantPreferencesPayload.serializer(), raw)
    }

    suspend fun registerPushDevice(body: PushDeviceRegisterBody): PushDeviceRegisterResponse {
        if (fixtures.enabled()) {
            return PushDeviceRegisterResponse(active = true, id = 1, userId = 1)
        }
        val raw = client.postRaw("/api/v1/auth/device/register/", json.encodeToString(body), true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(PushDeviceRegisterResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(PushDeviceRegisterResponse.serializer(), raw)
    }

    suspend fun unregisterPushDevice(deviceToken: String) {
        // No-op in fixture mode, so unregistering never fails offline.
        if (fixtures.enabled()) return
        client.deleteRaw("/api/v1/auth/device/register/", json.encodeToString(PushDeviceUnregisterBody(deviceToken)))
    }

    suspend fun menuCatalog(admin: Boolean = true): MenuCatalogPayload {
        if (fixtures.enabled()) {
            // Reads the "menu" fixture and parses it as a tree first, so the wrapper check below
            // can run before typed decoding.
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("menu"))
            // Fixture files may hold the payload directly or under a "data" key.
            val payloadElement: JsonElement =
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            // The decoded fixture goes through FixtureMenuStore.seedIfNeeded, and its result is
            // what callers get.
            return FixtureMenuStore.seedIfNeeded(
                fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), payloadElement)
            )
        }
        // admin = true adds scope=admin. Otherwise the request carries no query parameters.
        val query = if (admin) mapOf("scope" to "admin") else emptyMap()
        val raw = client.getRaw("/api/v1/merchant-console/menu/", query = query)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuCatalogPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MenuCatalogPayload.serializer(), raw)
    }
}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.LoyaltyCouponRecord
import tech.brarerix.merchant.core.models.LoyaltyCouponUpsertBody
import tech.brarerix.merchant.core.models.LoyaltyCouponsPayload
import tech.brarerix.merchant.core.models.LoyaltyTierAdminPayload
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.models.LoyaltyTierUpsertBody
import tech.brarerix.merchant.core.models.StoreDevicesPayload

/**
 * Every call checks fixtures.enabled() first and, when it is on, returns a local placeholder
 * without making any request.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun loyaltyTiersAdmin(): List<LoyaltyTierConfigRecord> {
        if (fixtures.enabled()) return emptyList()
        val raw = client.getRaw("/api/v1/merchant-console/loyalty/tiers/", query = emptyMap())
        // Any failure decoding the envelope (including success == false) falls back to the bare payload
        val payload = runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyTierAdminPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            // A null data field also ends this block with null, so the same raw body is then
            // decoded as the bare payload.
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyTierAdminPayload.serializer(), raw)
        return payload.resolved()
    }

    suspend fun createLoyaltyTier(body: LoyaltyTierUpsertBody): LoyaltyTierConfigRecord {
        // The placeholder echoes only name and nameZh under id 1; every other field keeps its
        // default.
        if (fixtures.enabled()) return LoyaltyTierConfigRecord(id = 1, name = body.name, nameZh = body.nameZh)
        // Request bodies are encoded with the injected json, but responses are decoded with
        // client.json, so the two configurations can differ.
        val jsonBody = json.encodeToString(LoyaltyTierUpsertBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/loyalty/tiers/", jsonBody, true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyTierConfigRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyTierConfigRecord.serializer(), raw)
    }

    suspend fun patchLoyaltyTier(id: Int, body: LoyaltyTierUpsertBody): LoyaltyTierConfigRecord {
        // Unlike create, the placeholder keeps the caller's id, so the patched record stays
        // matched to the row being edited.
        if (fixtures.enabled()) return LoyaltyTierConfigRecord(id = id, name = body.name, nameZh = body.nameZh)
        val jsonBody = json.encodeToString(LoyaltyTierUpsertBody.serializer(), body)
        // The id is inserted into the path, and the trailing slash is kept as in the other routes.
        val raw = client.patchRaw("/api/v1/merchant-console/loyalty/tiers/$id/", jsonBody, true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyTierConfigRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyTierConfigRecord.serializer(), raw)
    }

    suspend fun loyaltyCoupons(): List<LoyaltyCouponRecord> {
        if (fixtures.enabled()) return emptyList()
        val raw = client.getRaw("/api/v1/merchant-console/loyalty/coupons/", query = emptyMap())
        val payload = runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCouponsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCouponsPayload.serializer(), raw)
        return payload.resolved()
    }

    suspend fun createLoyaltyCoupon(body: LoyaltyCouponUpsertBody): LoyaltyCouponRecord {
        if (fixtures.enabled()) return LoyaltyCouponRecord(id = 1, name = body.name, nameZh = body.nameZh)
        val jsonBody = json.encodeToString(LoyaltyCouponUpsertBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/loyalty/coupons/", jsonBody, true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCouponRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCouponRecord.serializer(), raw)
    }

    suspend fun patchLoyaltyCoupon(id: Int, body: LoyaltyCouponUpsertBody): LoyaltyCouponRecord {
        if (fixtures.enabled()) return LoyaltyCouponRecord(id = id, name = body.name, nameZh = body.nameZh)
        val jsonBody = json.encodeToString(LoyaltyCouponUpsertBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/loyalty/coupons/$id/", jsonBody, true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCouponRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCouponRecord.serializer(), raw)
    }

    suspend fun storeDevices(role: String): StoreDevicesPayload {
        // In fixture mode the role is ignored and an all-default payload comes back.
        if (fixtures.enabled()) return StoreDevicesPayload()
        // The role is sent as a query parameter, so one route serves every role.
        val query = mapOf("role" to role)
        val raw = client.getRaw("/api/v1/merchant-console/store-devices/", query = query)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(StoreDevicesPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(StoreDevicesPayload.serializer(), raw)
    }
}

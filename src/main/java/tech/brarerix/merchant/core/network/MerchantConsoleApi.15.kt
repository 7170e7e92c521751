package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.LoyaltyAccountSummary
import tech.brarerix.merchant.core.models.LoyaltyAdjustBody
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyCustomerCreateBody
import tech.brarerix.merchant.core.models.LoyaltyCustomersPayload
import tech.brarerix.merchant.core.models.LoyaltyRechargeBody
import tech.brarerix.merchant.core.models.MerchantProfile
import tech.brarerix.merchant.core.models.MerchantProfilePatchBody

/**
 * Every call serves fixture data when fixtures are enabled and never reaches the network;
 * otherwise it calls the merchant console endpoints.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore
) {
    /**
     * Encoding uses the same Json configuration the client decodes with.
     */
    private val json: Json = client.json

    // /api/v1/merchant-console/loyalty/customers/
    suspend fun createLoyaltyCustomer(body: LoyaltyCustomerCreateBody): LoyaltyCustomer {
        if (fixtures.enabled()) {
            return LoyaltyCustomer(
                id = (900..999).random(),
                guestName = body.name ?: "",
                contactPhone = body.phone,
                displayLabel = body.name?.takeIf { it.isNotBlank() } ?: body.phone,
                memberCode = "M-F${(100..999).random()}",
                status = "active",
                notes = body.notes
            )
        }
        val encoded = json.encodeToString(LoyaltyCustomerCreateBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/loyalty/customers/", encoded, authenticated = true)
        // Any failure in this block yields null and falls back to decoding raw as a bare
        // LoyaltyCustomer: a body that isn't an envelope, a null data, or the success == false
        // flag.
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCustomer.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCustomer.serializer(), raw)
    }

    // /api/v1/merchant-console/loyalty/customers/{id}/adjust/
    suspend fun adjustLoyaltyPoints(customerId: Int, body: LoyaltyAdjustBody): LoyaltyCustomer {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("loyalty_customers")).let {
                // Fixture files may hold either an enveloped body with a "data" key or the bare
                // payload; both decode the same way.
                if (it is kotlinx.serialization.json.JsonObject && it.containsKey("data")) it.getValue("data") else it
            }
            val customers = fixtures.json.decodeFromJsonElement(LoyaltyCustomersPayload.serializer(), root).items
            // An unknown id throws IllegalStateException rather than returning null.
            val base = customers.firstOrNull { it.id == customerId }
                ?: error("会员不存在")
            // Nothing here writes the result back, so repeated calls each start from the balance
            // in the fixture file.
            return base.copy(
                account = base.account.copy(
                    pointsBalance = (base.account.pointsBalance + body.points).coerceAtLeast(0)
                )
            )
        }
        val encoded = json.encodeToString(LoyaltyAdjustBody.serializer(), body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/loyalty/customers/$customerId/adjust/",
            encoded,
            authenticated = true
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCustomer.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCustomer.serializer(), raw)
    }

    // /api/v1/merchant-console/loyalty/customers/{id}/recharge/
    suspend fun rechargeLoyalty(customerId: Int, body: LoyaltyRechargeBody): LoyaltyCustomer {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("loyalty_customers")).let {
                if (it is kotlinx.serialization.json.JsonObject && it.containsKey("data")) it.getValue("data") else it
            }
            val customers = fixtures.json.decodeFromJsonElement(LoyaltyCustomersPayload.serializer(), root).items
            val base = customers.firstOrNull { it.id == customerId }
                ?: error("会员不存在")
            // A null gift counts as 0.
            val gift = body.giftAmount ?: 0.0
            return base.copy(
                account = base.account.copy(
                    storedBalance = base.account.storedBalance + body.payAmount + gift,
                    giftedBalance = base.account.giftedBalance + gift
                )
            )
        }
        val encoded = json.encodeToString(LoyaltyRechargeBody.serializer(), body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/loyalty/customers/$customerId/recharge/",
            encoded,
            authenticated = true
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCustomer.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCustomer.serializer(), raw)
    }

    // /api/v1/merchant-console/profile/
    suspend fun merchantProfile(): MerchantProfile {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("merchant_profile")).let {
                if (it is JsonObject && it.containsKey("data")) it.getValue("data") else it
            }
            return fixtures.json.decodeFromJsonElement(MerchantProfile.serializer(), root)
        }
        // The profile read sends no query parameters and does not pass authenticated = true,
        // unlike the writes.
        val raw = client.getRaw("/api/v1/merchant-console/profile/", query = emptyMap())
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantProfile.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantProfile.serializer(), raw)
    }

    // /api/v1/merchant-console/profile/
    suspend fun updateMerchantProfile(body: MerchantProfilePatchBody): MerchantProfile {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("merchant_profile")).let {
                if (it is JsonObject && it.containsKey("data")) it.getValue("data") else it
            }
            val base = fixtures.json.decodeFromJsonElement(MerchantProfile.serializer(), root)
            // In fixture mode a null patch field keeps the stored value, so a field can't be
            // cleared here.
            return base.copy(
                displayName = body.displayName ?: base.displayName,
                displayNameZh = body.displayNameZh ?: base.displayNameZh,
                contactPhone = body.contactPhone ?: base.contactPhone,
                contactEmail = body.contactEmail ?: base.contactEmail,
                businessAddress = body.businessAddress ?: base.businessAddress,
                descriptionZh = body.descriptionZh ?: base.descriptionZh,
                coverImage = body.coverImage ?: base.coverImage,
                icon = body.icon ?: base.icon,
                gallery = body.gallery ?: base.gallery,
                videoUrl = body.videoUrl ?: base.videoUrl
            )
        }
        val encoded = json.encodeToString(MerchantProfilePatchBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/profile/", encoded, authenticated = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantProfile.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantProfile.serializer(), raw)
    }

}

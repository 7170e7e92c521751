package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

import tech.brarerix.merchant.core.models.AcceptInviteBody
import tech.brarerix.merchant.core.models.AcceptInviteResponse
import tech.brarerix.merchant.core.models.InviteCreateBody
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.models.InvitesPayload
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyCustomerDetailPayload
import tech.brarerix.merchant.core.models.LoyaltyCustomersPayload
import tech.brarerix.merchant.core.models.ReviewItem
import tech.brarerix.merchant.core.models.ReviewReplyBody
import tech.brarerix.merchant.core.models.ReviewsPayload

// Merchant console calls for reviews, member invites and loyalty customers,
// each reading either fixture data or the live API and unwrapping the response
// envelope.
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {

    suspend fun reviews(limit: Int): ReviewsPayload {
        if (fixtures.enabled()) {
            val el = fixtures.json.parseToJsonElement(fixtures.loadRaw("reviews"))
            // Fixture files may be stored with or without a top-level "data" wrapper; both shapes
            // decode to the same payload.
            val obj = if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
            return fixtures.json.decodeFromJsonElement(ReviewsPayload.serializer(), obj)
        }
        val raw = client.getRaw(
            "/api/v1/merchant-console/reviews/",
            query = mapOf("limit" to limit.toString()),
        )
        // Decode the envelope first. If success is false, throw ApiException with status 400
        // whatever the HTTP status was; onFailure rethrows it so it is not swallowed. Any other
        // decode failure, or a null data field, falls back to parsing the raw body as a bare
        // ReviewsPayload.
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ReviewsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(ReviewsPayload.serializer(), raw)
    }

    suspend fun replyReview(id: Int, body: ReviewReplyBody): ReviewItem {
        if (fixtures.enabled()) {
            val el = fixtures.json.parseToJsonElement(fixtures.loadRaw("reviews"))
            val obj = if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
            val payload = fixtures.json.decodeFromJsonElement(ReviewsPayload.serializer(), obj)
            // A missing id throws IllegalStateException. The reply is applied to a copy, so the
            // fixture data is never updated and later reads show no reply.
            val found = payload.items.find { it.id == id } ?: error("评价不存在")
            return found.copy(reply = body.reply)
        }
        val raw = client.postRaw(
            "/api/v1/merchant-console/reviews/$id/reply/",
            body = json.encodeToString(ReviewReplyBody.serializer(), body),
            auth = true,
        )
        // Same envelope-then-bare fallback as reviews, here for a single ReviewItem.
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ReviewItem.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(ReviewItem.serializer(), raw)
    }

    suspend fun memberInvites(): InvitesPayload {
        if (fixtures.enabled()) {
            val el = fixtures.json.parseToJsonElement(fixtures.loadRaw("invites"))
            val obj = if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
            return fixtures.json.decodeFromJsonElement(InvitesPayload.serializer(), obj)
        }
        val raw = client.getRaw("/api/v1/merchant-console/members/invites/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(InvitesPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(InvitesPayload.serializer(), raw)
    }

    suspend fun createInvite(body: InviteCreateBody): InviteItem {
        if (fixtures.enabled()) {
            // Fixture invites are generated fresh and never stored, so memberInvites will not list
            // them. The code is "INV" plus six digits, e.g. INV482913. Any role other than "owner"
            // is labelled as staff.
            return InviteItem(
                id = (1000..1999).random(),
                code = "INV" + (100000..999999).random(),
                role = body.role,
                roleLabel = if (body.role == "owner") "店主" else "员工",
                expiresIn = "72h",
                maxUses = body.maxUses,
                usedCount = 0,
                status = "active",
                statusLabel = "有效",
            )
        }
        val raw = client.postRaw(
            "/api/v1/merchant-console/members/invites/",
            body = json.encodeToString(InviteCreateBody.serializer(), body),
            auth = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(InviteItem.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(InviteItem.serializer(), raw)
    }

    suspend fun acceptInvite(code: String, displayName: String? = null): AcceptInviteResponse {
        if (fixtures.enabled()) {
            // Fixture mode ignores the code and name and always reports shop 1.
            return AcceptInviteResponse(shopId = 1, shopName = "测试店")
        }
        // The code is uppercased before sending. A null, empty or whitespace-only displayName is
        // sent as null; otherwise it is trimmed.
        val raw = client.postRaw(
            "/api/v1/merchant-console/members/invites/accept/",
            body = json.encodeToString(
                AcceptInviteBody.serializer(),
                AcceptInviteBody(
                    code = code.uppercase(),
                    displayName = displayName?.trim()?.takeIf(String::isNotBlank),
                ),
            ),
            auth = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(AcceptInviteResponse.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(AcceptInviteResponse.serializer(), raw)
    }

    suspend fun loyaltyCustomerDetail(customerId: Int): LoyaltyCustomer {
        if (fixtures.enabled()) {
            val el = fixtures.json.parseToJsonElement(fixtures.loadRaw("loyalty_customers"))
            val obj = if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
            val payload = fixtures.json.decodeFromJsonElement(LoyaltyCustomersPayload.serializer(), obj)
            // An unknown id returns the first fixture customer rather than failing. An empty
            // fixture list makes first() throw NoSuchElementException.
            return payload.items.find { it.id == customerId } ?: payload.items.first()
        }
        val raw = client.getRaw(
            "/api/v1/merchant-console/loyalty/customers/$customerId/",
            query = emptyMap(),
        )
        // The envelope's data is a detail payload, and only its customer is returned. A failed or
        // null envelope decode parses the raw body as a bare LoyaltyCustomerDetailPayload instead.
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(LoyaltyCustomerDetailPayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull()?.customer
            ?: client.json.decodeFromString(LoyaltyCustomerDetailPayload.serializer(), raw).customer
    }

}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.FinanceWithdrawalPayload
import tech.brarerix.merchant.core.models.InviteQRBody
import tech.brarerix.merchant.core.models.InviteQRResponse
import tech.brarerix.merchant.core.models.MemberUpdateBody
import tech.brarerix.merchant.core.models.MembersPayload
import tech.brarerix.merchant.core.models.PermissionCatalogPayload
import tech.brarerix.merchant.core.models.ResourceCategoryCreateBody
import tech.brarerix.merchant.core.models.ResourceCategoryDetail
import tech.brarerix.merchant.core.models.ResourceCategoryPatchBody
import tech.brarerix.merchant.core.models.TeamMember
import tech.brarerix.merchant.core.models.WithdrawalSubmitBody

// Server responses are first read as an ApiEnvelope; when that does not yield data,
// the raw body is decoded as the bare payload. Fixture files may wrap the payload in "data".
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun createResourceCategory(body: ResourceCategoryCreateBody): ResourceCategoryDetail {
        val raw = client.postRaw("/api/v1/merchant-console/resource-categories/", json.encodeToString(body), true)
        // The inline lambda lets "return it" exit the whole function with the envelope's data. Any
        // decoding error inside is swallowed so the bare-payload decode below gets a try; only
        // ApiException escapes.
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(ResourceCategoryDetail.serializer()), raw)
            // Only an explicit false counts as failure, so a missing success flag passes through.
            // The code is always 400 here, whatever the HTTP status was, and a default message
            // stands in when the envelope carries none.
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        // Reached when the body is not an envelope or its data is null. If this decode fails too,
        // its exception propagates to the caller.
        return client.json.decodeFromString(ResourceCategoryDetail.serializer(), raw)
    }

    suspend fun updateResourceCategory(id: Int, body: ResourceCategoryPatchBody): ResourceCategoryDetail {
        val raw = client.patchRaw("/api/v1/merchant-console/resource-categories/$id/", json.encodeToString(body), true)
        // Same envelope-then-bare handling as createResourceCategory.
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(ResourceCategoryDetail.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(ResourceCategoryDetail.serializer(), raw)
    }

    suspend fun deleteResourceCategory(id: Int) {
        client.deleteRaw("/api/v1/merchant-console/resource-categories/$id/")
    }

    suspend fun permissionCatalog(): PermissionCatalogPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("permission_catalog")
            val element = fixtures.json.parseToJsonElement(raw)
            // Fixture files may hold the payload bare or under "data", and both shapes decode the
            // same way.
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            return fixtures.json.decodeFromJsonElement(PermissionCatalogPayload.serializer(), payload)
        }
        val raw = client.getRaw("/api/v1/merchant-console/permission-catalog/", params = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(PermissionCatalogPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(PermissionCatalogPayload.serializer(), raw)
    }

    suspend fun updateMember(id: Int, body: MemberUpdateBody): TeamMember {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("members")
            val element = fixtures.json.parseToJsonElement(raw)
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            // The update body is ignored and the stored member is returned unchanged. first throws
            // NoSuchElementException when no member has this id.
            return fixtures.json.decodeFromJsonElement(MembersPayload.serializer(), payload)
                .members.first { it.id == id }
        }
        val raw = client.patchRaw("/api/v1/merchant-console/members/$id/", json.encodeToString(body), true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(TeamMember.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(TeamMember.serializer(), raw)
    }

    suspend fun deactivateMember(id: Int) {
        // With fixtures on, nothing is sent and nothing changes.
        if (fixtures.enabled()) return
        client.deleteRaw("/api/v1/merchant-console/members/$id/")
    }

    suspend fun inviteQR(code: String): InviteQRResponse {
        if (fixtures.enabled()) {
            // Echoes the given code without a network call.
            return InviteQRResponse(code)
        }
        val raw = client.postRaw(
            "/api/v1/merchant-console/members/invites/qrcode/",
            json.encodeToString(InviteQRBody(code)),
            true,
        )
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(InviteQRResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(InviteQRResponse.serializer(), raw)
    }

    suspend fun submitWithdrawal(body: WithdrawalSubmitBody): FinanceWithdrawalPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("finance_withdrawal")
            val element = fixtures.json.parseToJsonElement(raw)
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            val current = fixtures.json.decodeFromJsonElement(
                FinanceWithdrawalPayload.serializer(),
                payload,
            )
            // Simulates the deduction and clamps it at zero. With 100.0 available, 30.0 leaves
            // 70.0 and 150.0 leaves 0.0. The fixture file is not rewritten, so every call starts
            // again from the stored amount.
            return current.copy(
                availableAmount = (current.availableAmount - body.amount).coerceAtLeast(0.0),
            )
        }
        val raw = client.postRaw("/api/v1/merchant-console/withdrawal/", json.encodeToString(body), true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(FinanceWithdrawalPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(FinanceWithdrawalPayload.serializer(), raw)
    }
}

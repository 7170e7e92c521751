package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.AuditLogsPayload
import tech.brarerix.merchant.core.models.HelpDocumentsPayload
import tech.brarerix.merchant.core.models.OperatingProfilePatchBody
import tech.brarerix.merchant.core.models.OperatingProfilePayload
import tech.brarerix.merchant.core.models.OperatingProfilePresetApplyBody

/**
 * Each call serves fixture data when fixtures are enabled and otherwise calls the server.
 * Responses are accepted either wrapped in an envelope or as the bare payload.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {

    suspend fun revokeInvite(id: Int) {
        // In fixture mode a revoke does nothing and sends no request.
        if (fixtures.enabled()) return
        client.postRaw(
            path = "/api/v1/merchant-console/members/invites/$id/revoke/",
            jsonBody = "{}",
        )
    }

    /**
     * Limit and offset are sent as decimal strings with no range check, so 50 and 0 become "50"
     * and "0".
     */
    suspend fun auditLogs(limit: Int = 50, offset: Int = 0): AuditLogsPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("audit_logs")
            // Fixture files may hold the payload under "data" or bare, and both decode the same
            // way. A JSON null under "data" is a JsonNull element, so the !! does not throw on it.
            val fragment = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (fragment is JsonObject && fragment.containsKey("data")) fragment["data"]!! else fragment
            return fixtures.json.decodeFromJsonElement(AuditLogsPayload.serializer(), payloadElement)
        }
        val raw = client.getRaw(
            path = "/api/v1/merchant-console/audit-logs/",
            query = mapOf("limit" to "$limit", "offset" to "$offset"),
        )
        // Try the enveloped form first; any failure falls back to decoding the bare payload.
        runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(AuditLogsPayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            // runCatching is inline, so this return exits auditLogs itself. An envelope whose data
            // is null falls through to the bare decode below.
            env.data?.let { return it }
        }
        return client.json.decodeFromString(AuditLogsPayload.serializer(), raw)
    }

    suspend fun operatingProfile(): OperatingProfilePayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("operating_profile")
            val fragment = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (fragment is JsonObject && fragment.containsKey("data")) fragment["data"]!! else fragment
            return fixtures.json.decodeFromJsonElement(OperatingProfilePayload.serializer(), payloadElement)
        }
        val raw = client.getRaw(path = "/api/v1/merchant-console/me/operating-profile/", query = emptyMap())
        runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(OperatingProfilePayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(OperatingProfilePayload.serializer(), raw)
    }

    suspend fun updateOperatingProfile(body: OperatingProfilePatchBody): OperatingProfilePayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("operating_profile")
            val fragment = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (fragment is JsonObject && fragment.containsKey("data")) fragment["data"]!! else fragment
            val existing = fixtures.json.decodeFromJsonElement(OperatingProfilePayload.serializer(), payloadElement)
            // A null field in the patch keeps the fixture's value. Nothing is written back, so a
            // later read returns the unchanged fixture.
            return existing.copy(
                modules = body.modules ?: existing.modules,
                defaultHome = body.defaultHome ?: existing.defaultHome,
                wizard = body.wizard ?: existing.wizard,
            )
        }
        // The request body is encoded with the constructor's json, while responses are decoded
        // with client.json.
        val jsonBody = json.encodeToString(OperatingProfilePatchBody.serializer(), body)
        val raw = client.patchRaw(
            path = "/api/v1/merchant-console/me/operating-profile/",
            jsonBody = jsonBody,
            auth = true,
        )
        runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(OperatingProfilePayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(OperatingProfilePayload.serializer(), raw)
    }

    suspend fun applyOperatingProfilePreset(
        industry: String,
        venueMode: String? = null,
        syncAi: Boolean = true,
    ): OperatingProfilePayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("operating_profile")
            val fragment = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (fragment is JsonObject && fragment.containsKey("data")) fragment["data"]!! else fragment
            val existing = fixtures.json.decodeFromJsonElement(OperatingProfilePayload.serializer(), payloadElement)
            // Unlike the patch path, a null venueMode here replaces the fixture's value, and
            // syncAi has no effect in fixture mode.
            return existing.copy(industry = industry, venueMode = venueMode)
        }
        val jsonBody = json.encodeToString(
            OperatingProfilePresetApplyBody.serializer(),
            OperatingProfilePresetApplyBody(industry, venueMode, syncAi),
        )
        val raw = client.postRaw(
            path = "/api/v1/merchant-console/me/operating-profile/apply-profile-preset/",
            jsonBody = jsonBody,
            auth = true,
        )
        runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(OperatingProfilePayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(OperatingProfilePayload.serializer(), raw)
    }

    suspend fun helpDocuments(): HelpDocumentsPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("help_documents")
            val element = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (element is JsonObject && element.containsKey("data")) element["data"]!! else element
            return fixtures.json.decodeFromJsonElement(HelpDocumentsPayload.serializer(), payloadElement)
        }
        // Only the first page of help documents is requested.
        val raw = client.getRaw(
            path = "/public/help-documents/",
            query = mapOf("page" to "1"),
        )
        runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(HelpDocumentsPayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(HelpDocumentsPayload.serializer(), raw)
    }
}

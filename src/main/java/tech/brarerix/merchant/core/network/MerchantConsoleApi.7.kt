package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.KitchenPrintQueueBatchBody
import tech.brarerix.merchant.core.models.KitchenPrintQueueCancelBatchResult
import tech.brarerix.merchant.core.models.KitchenPrintQueueForceBody
import tech.brarerix.merchant.core.models.KitchenPrintQueuePayload
import tech.brarerix.merchant.core.models.KitchenPrintQueueRetryBatchResult
import tech.brarerix.merchant.core.models.LoyaltyProgramPatchBody
import tech.brarerix.merchant.core.models.LoyaltyProgramRecord
import tech.brarerix.merchant.core.models.ShiftReconciliationPayload

/**
 * Merchant console API calls. Each call returns fixture data when fixtures are
 * enabled and otherwise reads the server response through the shared client.
 *
 * Responses are first decoded as an [ApiEnvelope]; when that fails, the envelope
 * reports no success or carries no data, the raw body is decoded as the bare payload.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {

    suspend fun cashierShiftReconciliation(shiftId: Int): ShiftReconciliationPayload {
        if (fixtures.enabled()) return ShiftReconciliationPayload()
        val raw = client.getRaw(
            "/api/v1/merchant-console/cashier/shift/$shiftId/reconciliation/",
            query = emptyMap(),
        )
        // The ApiException thrown below never leaves this block. runCatching turns it, like any
        // decode error, into null, so the bare decode after the elvis runs instead. Only an
        // exception from that bare decode reaches the caller. Every reading call below follows
        // this same pattern.
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(ShiftReconciliationPayload.serializer()),
                raw,
            )
            // A missing success flag counts as success; only an explicit false sends the body to
            // the bare decode.
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(ShiftReconciliationPayload.serializer(), raw)
    }

    /**
     * The limit is sent exactly as given, 80 by default, with no clamping here.
     */
    suspend fun kitchenPrintQueue(limit: Int = 80): KitchenPrintQueuePayload {
        if (fixtures.enabled()) return KitchenPrintQueuePayload()
        val raw = client.getRaw(
            "/api/v1/merchant-console/kitchen/print-queue/",
            query = mapOf("limit" to limit.toString()),
        )
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(KitchenPrintQueuePayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(KitchenPrintQueuePayload.serializer(), raw)
    }

    /**
     * The response body is discarded, so a failure shows only if postRaw throws. In fixture mode
     * no request is sent at all.
     */
    suspend fun cancelKitchenPrintJob(jobId: String, force: Boolean = false) {
        if (fixtures.enabled()) return
        // Request bodies use the injected json, while responses are decoded with client.json.
        val body = json.encodeToString(
            KitchenPrintQueueForceBody.serializer(),
            KitchenPrintQueueForceBody(force),
        )
        // Whitespace around jobId is trimmed before it goes into the path, so " 42 " posts to
        // .../print-queue/42/cancel/.
        client.postRaw("/api/v1/merchant-console/kitchen/print-queue/${jobId.trim()}/cancel/", body)
    }

    suspend fun retryKitchenPrintJob(jobId: String, force: Boolean = false) {
        if (fixtures.enabled()) return
        val body = json.encodeToString(
            KitchenPrintQueueForceBody.serializer(),
            KitchenPrintQueueForceBody(force),
        )
        client.postRaw("/api/v1/merchant-console/kitchen/print-queue/${jobId.trim()}/retry/", body)
    }

    suspend fun cancelKitchenPrintQueueBatch(body: KitchenPrintQueueBatchBody): KitchenPrintQueueCancelBatchResult {
        if (fixtures.enabled()) return KitchenPrintQueueCancelBatchResult()
        val requestBody = json.encodeToString(KitchenPrintQueueBatchBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/kitchen/print-queue/cancel-batch/", requestBody, true)
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(KitchenPrintQueueCancelBatchResult.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(KitchenPrintQueueCancelBatchResult.serializer(), raw)
    }

    suspend fun retryKitchenPrintQueueBatch(body: KitchenPrintQueueBatchBody): KitchenPrintQueueRetryBatchResult {
        if (fixtures.enabled()) return KitchenPrintQueueRetryBatchResult()
        val requestBody = json.encodeToString(KitchenPrintQueueBatchBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/kitchen/print-queue/retry-batch/", requestBody, true)
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(KitchenPrintQueueRetryBatchResult.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(KitchenPrintQueueRetryBatchResult.serializer(), raw)
    }

    suspend fun loyaltyProgram(): LoyaltyProgramRecord {
        // In fixture mode the program always reads as enabled.
        if (fixtures.enabled()) return LoyaltyProgramRecord(true)
        val raw = client.getRaw("/api/v1/merchant-console/loyalty/program/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(LoyaltyProgramRecord.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyProgramRecord.serializer(), raw)
    }

    suspend fun patchLoyaltyProgram(body: LoyaltyProgramPatchBody): LoyaltyProgramRecord {
        if (fixtures.enabled()) {
            // The fixture echoes the requested flag. A patch that leaves isEnabled null reports
            // enabled, which matches the loyaltyProgram fixture.
            return LoyaltyProgramRecord(body.isEnabled ?: true)
        }
        val requestBody = json.encodeToString(LoyaltyProgramPatchBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/loyalty/program/", requestBody, true)
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(LoyaltyProgramRecord.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyProgramRecord.serializer(), raw)
    }
}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.EventRunPayload
import tech.brarerix.merchant.core.models.EventRunStagePatchBody
import tech.brarerix.merchant.core.models.EventRunTaskPatchBody
import tech.brarerix.merchant.core.models.EventRunTaskUpdatePayload
import tech.brarerix.merchant.core.models.HostBindBody
import tech.brarerix.merchant.core.models.HostInviteBody
import tech.brarerix.merchant.core.models.HostOrderCreateBody
import tech.brarerix.merchant.core.models.MerchantHostBinding
import tech.brarerix.merchant.core.models.MerchantHostOrder

/**
 * Wraps the merchant-console endpoints. Each call accepts a response either inside the envelope or
 * as the bare object.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val json: Json,
) {

    // ── Host Bindings ───────────────────────────────

    suspend fun bindHost(body: HostBindBody): MerchantHostBinding {
        // Request bodies use this class's json, but responses are decoded with client.json, so the
        // two instances' settings can differ.
        val jsonBody = json.encodeToString(body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/host-bindings/",
            jsonBody,
            expectJson = true,
        )
        // Try the wrapped envelope first; on any failure fall back to the bare payload.
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(MerchantHostBinding.serializer()),
                raw,
            )
            // Compared with false so that a missing or null success flag counts as success.
            if (env.success == false) {
                throw ApiException(400, env.message ?: "请求失败", raw)
            }
            // A null data field makes this block yield null, which sends the raw text to the
            // bare-payload decode below.
            env.data
        }.getOrNull()
            ?: client.json.decodeFromString(MerchantHostBinding.serializer(), raw)
    }

    suspend fun revokeHostBinding(bindingId: Int): MerchantHostBinding {
        // The endpoint takes no fields, but an empty JSON object is still sent as the body.
        val raw = client.postRaw(
            "/api/v1/merchant-console/host-bindings/$bindingId/revoke/",
            "{}",
            expectJson = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(MerchantHostBinding.serializer()),
                raw,
            )
            if (env.success == false) {
                throw ApiException(400, env.message ?: "请求失败", raw)
            }
            env.data
        }.getOrNull()
            ?: client.json.decodeFromString(MerchantHostBinding.serializer(), raw)
    }

    suspend fun inviteBoundHost(bindingId: Int, body: HostInviteBody): MerchantHostOrder {
        val jsonBody = json.encodeToString(body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/host-bindings/$bindingId/invite/",
            jsonBody,
            expectJson = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(MerchantHostOrder.serializer()),
                raw,
            )
            if (env.success == false) {
                throw ApiException(400, env.message ?: "请求失败", raw)
            }
            env.data
        }.getOrNull()
            ?: client.json.decodeFromString(MerchantHostOrder.serializer(), raw)
    }

    // ── Host Orders ─────────────────────────────────

    suspend fun createHostOrder(body: HostOrderCreateBody): MerchantHostOrder {
        val jsonBody = json.encodeToString(body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/host-orders/",
            jsonBody,
            expectJson = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(MerchantHostOrder.serializer()),
                raw,
            )
            if (env.success == false) {
                throw ApiException(400, env.message ?: "请求失败", raw)
            }
            env.data
        }.getOrNull()
            ?: client.json.decodeFromString(MerchantHostOrder.serializer(), raw)
    }

    // ── Event Run ───────────────────────────────────

    suspend fun orderEventRun(orderId: Int): EventRunPayload {
        // No query parameters are sent; the order id in the path selects the run.
        val raw = client.getRaw(
            "/api/v1/merchant-console/orders/$orderId/event-run/",
            query = emptyMap(),
        )
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(EventRunPayload.serializer()),
                raw,
            )
            if (env.success == false) {
                throw ApiException(400, env.message ?: "请求失败", raw)
            }
            env.data
        }.getOrNull()
            ?: client.json.decodeFromString(EventRunPayload.serializer(), raw)
    }

    /**
     * The stage string is passed through unchecked, so any value the server rejects surfaces from
     * the request or decode.
     */
    suspend fun updateOrderEventRunStage(orderId: Int, stage: String): EventRunPayload {
        val body = json.encodeToString(
            EventRunStagePatchBody.serializer(),
            EventRunStagePatchBody(stage),
        )
        val raw = client.patchRaw(
            "/api/v1/merchant-console/orders/$orderId/event-run/stage/",
            body,
            expectJson = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(EventRunPayload.serializer()),
                raw,
            )
            if (env.success == false) {
                throw ApiException(400, env.message ?: "请求失败", raw)
            }
            env.data
        }.getOrNull()
            ?: client.json.decodeFromString(EventRunPayload.serializer(), raw)
    }

    /**
     * Returns the whole event run rather than the patched task, so callers can replace their copy
     * of the run in one step.
     */
    suspend fun updateEventRunTask(taskId: Int, status: String): EventRunPayload {
        val body = json.encodeToString(
            EventRunTaskPatchBody.serializer(),
            EventRunTaskPatchBody(status),
        )
        val raw = client.patchRaw(
            "/api/v1/merchant-console/event-run-tasks/$taskId/",
            body,
            expectJson = true,
        )
        val payload: EventRunTaskUpdatePayload = runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(EventRunTaskUpdatePayload.serializer()),
                raw,
            )
            if (env.success == false) {
                throw ApiException(400, env.message ?: "请求失败", raw)
            }
            env.data
        }.getOrNull()
            ?: client.json.decodeFromString(EventRunTaskUpdatePayload.serializer(), raw)
        // A response without eventRun throws IllegalStateException, not ApiException, so callers
        // catching only ApiException will not see it.
        return payload.eventRun ?: error("环节任务响应为空")
    }
}

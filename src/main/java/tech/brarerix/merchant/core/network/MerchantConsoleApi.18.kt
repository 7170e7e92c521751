package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.DeviceClaimConfirmBody
import tech.brarerix.merchant.core.models.DeviceClaimConfirmResult
import tech.brarerix.merchant.core.models.DeviceClaimPreview
import tech.brarerix.merchant.core.models.HelpDocumentDetail
import tech.brarerix.merchant.core.models.HelpDocumentDetailEnvelope
import tech.brarerix.merchant.core.models.MerchantReportPayload
import tech.brarerix.merchant.core.models.MerchantScanResolveBody
import tech.brarerix.merchant.core.models.MerchantScanResolveData
import tech.brarerix.merchant.core.scan.MerchantQRScanRouter
import tech.brarerix.merchant.core.scan.MerchantScanRoute

/**
 * Each read goes to fixtures when they are enabled, otherwise to the server, and accepts both
 * enveloped and bare response bodies.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun helpDocumentDetail(id: Int): HelpDocumentDetail =
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("help_document_detail")
            val root = fixtures.json.parseToJsonElement(raw)
            // Fixtures may be stored with or without a top-level "data" wrapper; unwrap it only
            // when the root is an object that has that key, otherwise decode the whole document.
            val payload = if (root is JsonObject && "data" in root) root.getValue("data") else root
            // A fixture whose envelope carries no document still yields a result: a placeholder
            // with the requested id and an empty body, so the screen never gets null.
            fixtures.json.decodeFromJsonElement(HelpDocumentDetailEnvelope.serializer(), payload).document
                ?: HelpDocumentDetail(id, "帮助", body = "")
        } else {
            val raw = client.getRaw("/public/help-documents/$id/", params = emptyMap())
            // Try the enveloped response first, then fall back to the bare payload.
            runCatching {
                val envelope = client.json.decodeFromString(ApiEnvelope.serializer(HelpDocumentDetail.serializer()), raw)
                if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
                // A null data field falls through to decoding the raw text as the bare payload.
                envelope.data
            }.getOrNull() ?: client.json.decodeFromString(HelpDocumentDetail.serializer(), raw)
        }

    suspend fun merchantReport(
        period: String = "this_month",
        basis: String? = null,
        from: String? = null,
        to: String? = null,
    ): MerchantReportPayload =
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("merchant_report")
            val root = fixtures.json.parseToJsonElement(raw)
            // Same unwrapping rule as the help document fixture: a "data" key is optional.
            val payload = if (root is JsonObject && "data" in root) root.getValue("data") else root
            fixtures.json.decodeFromJsonElement(MerchantReportPayload.serializer(), payload)
        } else {
            val params = buildMap {
                put("period", period)
                // Blank optional filters are left out of the query entirely, and non-blank ones
                // are sent trimmed; period is always sent as given.
                basis?.takeIf { it.isNotBlank() }?.let { put("basis", it.trim()) }
                from?.takeIf { it.isNotBlank() }?.let { put("from", it.trim()) }
                to?.takeIf { it.isNotBlank() }?.let { put("to", it.trim()) }
            }
            val raw = client.getRaw("/api/v1/merchant-console/reports/", params = params)
            // Try the enveloped response first, then fall back to the bare payload.
            runCatching {
                val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantReportPayload.serializer()), raw)
                if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
                envelope.data
            }.getOrNull() ?: client.json.decodeFromString(MerchantReportPayload.serializer(), raw)
        }

    /**
     * This call has no fixture branch, so it reaches the network even when fixtures are enabled.
     */
    suspend fun deviceClaimPreview(token: String = "", code: String = ""): DeviceClaimPreview {
        val params = buildMap<String, String> {
            // Blank token or code is omitted rather than sent empty, so the query can hold one,
            // both or neither.
            if (token.isNotBlank()) put("token", token)
            if (code.isNotBlank()) put("code", code)
        }
        val raw = client.getRaw("/api/v1/merchant-console/store-devices/claim/preview/", params = params)
        // Try the enveloped response first, then fall back to the bare payload.
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(DeviceClaimPreview.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(DeviceClaimPreview.serializer(), raw)
    }

    suspend fun deviceClaimConfirm(claimToken: String, pairingKey: String = "", placementType: String = "cashier"): DeviceClaimConfirmResult {
        val body = json.encodeToString(
            DeviceClaimConfirmBody.serializer(),
            DeviceClaimConfirmBody(claimToken, pairingKey, placementType),
        )
        val raw = client.postRaw("/api/v1/merchant-console/store-devices/claim/confirm/", body, true)
        // Try the enveloped response first, then fall back to the bare payload.
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(DeviceClaimConfirmResult.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(DeviceClaimConfirmResult.serializer(), raw)
    }

    suspend fun resolveScan(text: String): MerchantScanResolveData =
        if (fixtures.enabled()) {
            // With fixtures on, the scan is answered locally from the parsed route and nothing is
            // sent; any route not matched here comes back as "unrecognized".
            when (val route = MerchantQRScanRouter.parse(text)) {
                is MerchantScanRoute.WalkInTable -> MerchantScanResolveData(
                    targetType = "walk_in_table",
                    logicalShopId = route.resourceId,
                    occupied = false,
                )
                is MerchantScanRoute.WalkInGuest -> MerchantScanResolveData(
                    targetType = "walk_in_guest",
                    logicalShopId = 2,
                    counterSellerId = 101,
                )
                is MerchantScanRoute.GuestCheckout -> MerchantScanResolveData(
                    targetType = "guest_checkout",
                    counterSellerId = 101,
                    token = route.token,
                )
                is MerchantScanRoute.StoreLanding -> MerchantScanResolveData(
                    targetType = "store_landing",
                    merchantId = route.merchantId,
                    intent = route.intent,
                    couponId = route.couponId,
                )
                else -> MerchantScanResolveData(targetType = "unrecognized")
            }
        } else {
            val body = json.encodeToString(MerchantScanResolveBody.serializer(), MerchantScanResolveBody(text))
            val raw = client.postRaw("/api/v1/merchant-console/scan/resolve/", body, true)
            // Try the enveloped response first, then fall back to the bare payload.
            runCatching {
                val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantScanResolveData.serializer()), raw)
                if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
                envelope.data
            }.getOrNull() ?: client.json.decodeFromString(MerchantScanResolveData.serializer(), raw)
        }

}

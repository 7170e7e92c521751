package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.KitchenPrintSchemeRecord
import tech.brarerix.merchant.core.models.KitchenPrintSchemesPayload
import tech.brarerix.merchant.core.models.LoyaltyCustomersPayload
import tech.brarerix.merchant.core.models.LoyaltyOverview
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.models.LoyaltyTiersListPayload
import tech.brarerix.merchant.core.models.MediaUploadItem
import tech.brarerix.merchant.core.models.MediaUploadResponse
import tech.brarerix.merchant.core.models.MenuItemBatchSchemesBody
import tech.brarerix.merchant.core.models.MenuItemBatchSchemesResult

/**
 * Merchant console API. Each call uses fixtures when they are enabled and
 * otherwise decodes the server envelope, falling back to the bare payload.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun kitchenPrintSchemes(): List<KitchenPrintSchemeRecord> {
        // Fixture mode has no print schemes, so callers get an empty list.
        if (fixtures.enabled()) return emptyList()
        val path = "/api/v1/merchant-console/kitchen/print-schemes/"
        val raw = client.getRaw(path, query = emptyMap())
        // If the envelope does not decode or its data is null, the body is decoded again as the
        // bare payload; an error from that second decode reaches the caller.
        val unwrapped = runCatching {
            val envelope = client.json.decodeFromString<ApiEnvelope<KitchenPrintSchemesPayload>>(raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString<KitchenPrintSchemesPayload>(raw)
        return unwrapped.resolved()
    }

    suspend fun loyaltyTierConfigs(): List<LoyaltyTierConfigRecord> {
        if (fixtures.enabled()) return emptyList()
        val path = "/api/v1/merchant-console/loyalty/tiers/"
        val raw = client.getRaw(path, query = emptyMap())
        val unwrapped = runCatching {
            val envelope = client.json.decodeFromString<ApiEnvelope<LoyaltyTiersListPayload>>(raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString<LoyaltyTiersListPayload>(raw)
        return unwrapped.resolved()
    }

    suspend fun batchMenuItemKitchenSchemes(body: MenuItemBatchSchemesBody): Int {
        // Fixture mode reports every requested id as updated without sending anything.
        if (fixtures.enabled()) return body.itemIds.size
        val path = "/api/v1/merchant-console/menu/items/batch-schemes/"
        val payload = json.encodeToString(MenuItemBatchSchemesBody.serializer(), body)
        val raw = client.postRaw(path, payload, auth = true)
        val unwrapped = runCatching {
            val envelope = client.json.decodeFromString<ApiEnvelope<MenuItemBatchSchemesResult>>(raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString<MenuItemBatchSchemesResult>(raw)
        // A result without an updated count counts as zero updated.
        return unwrapped.updated ?: 0
    }

    suspend fun uploadProfileMedia(
        bytes: ByteArray,
        fileName: String,
        mimeType: String = "image/jpeg",
        category: String = "cover",
        noSave: Boolean = true,
    ): MediaUploadResponse {
        if (fixtures.enabled()) {
            // The fixture URL is built from the file name, so no bytes are uploaded.
            return MediaUploadResponse(
                results = listOf(
                    MediaUploadItem(
                        url = "https://static.app.example/fixtures/$fileName",
                        originalName = fileName,
                    ),
                ),
            )
        }
        val path = "/api/v1/merchant-console/profile/media/upload/"
        val fields = buildMap {
            put("category", category)
            // no_save is sent only when true; when false the field is left out rather than sent as
            // "0".
            if (noSave) put("no_save", "1")
        }
        // The upload goes in the multipart field "files", and the other form fields travel with
        // it.
        val raw = client.postMultipart(path, bytes, fileName, mimeType, fields = fields, fileField = "files")
        val unwrapped = runCatching {
            val envelope = client.json.decodeFromString<ApiEnvelope<MediaUploadResponse>>(raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString<MediaUploadResponse>(raw)
        return unwrapped
    }

    suspend fun loyaltyOverview(): LoyaltyOverview {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("loyalty_overview"))
            // Fixture files may be wrapped as {"data": ...} or hold the bare object; both decode
            // the same way.
            val data = (element as? JsonObject)?.takeIf { "data" in it }?.get("data") ?: element
            return fixtures.json.decodeFromJsonElement(LoyaltyOverview.serializer(), data)
        }
        val path = "/api/v1/merchant-console/loyalty/overview/"
        val raw = client.getRaw(path, query = emptyMap())
        val unwrapped = runCatching {
            val envelope = client.json.decodeFromString<ApiEnvelope<LoyaltyOverview>>(raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString<LoyaltyOverview>(raw)
        return unwrapped
    }

    suspend fun loyaltyCustomers(
        page: Int = 1,
        pageSize: Int = 30,
        search: String? = null,
    ): LoyaltyCustomersPayload {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("loyalty_customers"))
            val data = (element as? JsonObject)?.takeIf { "data" in it }?.get("data") ?: element
            var payload = fixtures.json.decodeFromJsonElement(LoyaltyCustomersPayload.serializer(), data)
            // Fixture mode filters locally, roughly like the server search: name and member code
            // ignore case, phone must match exactly. page and pageSize are ignored, so every
            // matching fixture item comes back.
            val keyword = search?.trim().orEmpty()
            if (keyword.isNotEmpty()) {
                payload = payload.copy(
                    items = payload.items.filter {
                        it.displayName.contains(keyword, ignoreCase = true) ||
                            it.phone.contains(keyword) ||
                            it.memberCode.contains(keyword, ignoreCase = true)
                    },
                )
            }
            return payload
        }
        val path = "/api/v1/merchant-console/loyalty/customers/"
        val query = buildMap {
            put("page", page.toString())
            put("page_size", pageSize.toString())
            // A blank search is left out of the query, and a non-blank one is trimmed the same way
            // as in fixture mode.
            if (!search.isNullOrBlank()) put("search", search.trim())
        }
        val raw = client.getRaw(path, query = query)
        val unwrapped = runCatching {
            val envelope = client.json.decodeFromString<ApiEnvelope<LoyaltyCustomersPayload>>(raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString<LoyaltyCustomersPayload>(raw)
        return unwrapped
    }

}

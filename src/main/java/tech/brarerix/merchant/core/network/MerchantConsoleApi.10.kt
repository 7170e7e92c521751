package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.models.MenuComboUpsertBody
import tech.brarerix.merchant.core.models.MenuCreateResponse
import tech.brarerix.merchant.core.models.MenuItemCreateBody
import tech.brarerix.merchant.core.models.MenuItemPatchBody
import tech.brarerix.merchant.core.models.MenuItemRecord

/**
 * Menu item and combo CRUD for the merchant console. Each call either goes to the API or, when
 * fixtures are enabled, to FixtureMenuStore. Responses are accepted both wrapped in an ApiEnvelope
 * and bare.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun createMenuItem(body: MenuItemCreateBody): MenuItemRecord {
        // In fixture mode no request is made. The in-memory store is seeded from the "menu"
        // fixture before every change, so edits apply to that local copy.
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("menu"))
            // Fixture files may wrap the catalog in a "data" envelope
            val catalog = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            FixtureMenuStore.seedIfNeeded(
                fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), catalog),
            )
            return FixtureMenuStore.createItem(body)
        }
        val requestBody = json.encodeToString(MenuItemCreateBody.serializer(), body)
        // Holds the first response body for the fallback decode below. It stays null if postRaw
        // itself threw.
        var firstRaw: String? = null
        return runCatching {
            val raw = client.postRaw("/api/v1/merchant-console/menu/", requestBody, true)
            firstRaw = raw
            // Enveloped data is preferred; otherwise the body itself is decoded
            runCatching {
                // Tries the envelope first. Any failure here falls back to decoding the raw body
                // directly.
                val envelope = client.json.decodeFromString(
                    ApiEnvelope.serializer(MenuItemRecord.serializer()),
                    raw,
                )
                // This throw is inside runCatching, so getOrNull turns it into null and the
                // bare-body decode runs next.
                if (envelope.success == false) {
                    throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
                }
                // A null data field also falls through to decoding the whole body as a bare
                // record.
                envelope.data
            }.getOrNull() ?: client.json.decodeFromString(MenuItemRecord.serializer(), raw)
        }.getOrElse {
            // The response may hold only the new id, so the record is built from the request
            val raw = firstRaw ?: client.postRaw("/api/v1/merchant-console/menu/", requestBody, true)
            val created = runCatching {
                val envelope = client.json.decodeFromString(
                    ApiEnvelope.serializer(MenuCreateResponse.serializer()),
                    raw,
                )
                if (envelope.success == false) {
                    throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
                }
                envelope.data
            }.getOrNull() ?: client.json.decodeFromString(MenuCreateResponse.serializer(), raw)
            // Only the id comes from the server here. Every other field echoes the request, so any
            // server-side normalisation is not reflected.
            return MenuItemRecord(
                id = created.id ?: 0,
                categoryId = body.categoryId,
                name = body.name,
                price = body.price,
                unit = body.unit,
                isActive = body.isActive != false,
            )
        }
    }

    suspend fun updateMenuItem(id: Int, body: MenuItemPatchBody): MenuItemRecord {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("menu"))
            val catalog = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            FixtureMenuStore.seedIfNeeded(
                fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), catalog),
            )
            return FixtureMenuStore.updateItem(id, body)
        }
        val requestBody = json.encodeToString(MenuItemPatchBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/menu/items/$id/", requestBody, true)
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(MenuItemRecord.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MenuItemRecord.serializer(), raw)
    }

    suspend fun deleteMenuItem(id: Int) {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("menu"))
            val catalog = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            FixtureMenuStore.seedIfNeeded(
                fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), catalog),
            )
            FixtureMenuStore.deleteItem(id)
        } else {
            client.deleteRaw("/api/v1/merchant-console/menu/items/$id/")
        }
    }

    suspend fun createMenuCombo(body: MenuComboUpsertBody): MenuComboRecord {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("menu"))
            val catalog = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            FixtureMenuStore.seedIfNeeded(
                fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), catalog),
            )
            return FixtureMenuStore.createCombo(body)
        }
        val requestBody = json.encodeToString(
            MenuComboUpsertBody.serializer(),
            body.copy(kind = body.kind ?: "combo"),
        )
        val raw = client.postRaw("/api/v1/merchant-console/menu/", requestBody, true)
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(MenuComboRecord.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MenuComboRecord.serializer(), raw)
    }

    suspend fun updateMenuCombo(id: Int, body: MenuComboUpsertBody): MenuComboRecord {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("menu"))
            val catalog = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            FixtureMenuStore.seedIfNeeded(
                fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), catalog),
            )
            return FixtureMenuStore.updateCombo(id, body)
        }
        val requestBody = json.encodeToString(
            MenuComboUpsertBody.serializer(),
            body.copy(kind = null),
        )
        val raw = client.patchRaw("/api/v1/merchant-console/menu/combos/$id/", requestBody, true)
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(MenuComboRecord.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MenuComboRecord.serializer(), raw)
    }

    suspend fun deleteMenuCombo(id: Int) {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("menu"))
            val catalog = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            FixtureMenuStore.seedIfNeeded(
                fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), catalog),
            )
            FixtureMenuStore.deleteCombo(id)
        } else {
            client.deleteRaw("/api/v1/merchant-console/menu/combos/$id/")
        }
    }

}

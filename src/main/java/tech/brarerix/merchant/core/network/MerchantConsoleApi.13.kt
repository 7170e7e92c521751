package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.IngredientRecord
import tech.brarerix.merchant.core.models.IngredientStockAdjustBody
import tech.brarerix.merchant.core.models.IngredientUpsertBody
import tech.brarerix.merchant.core.models.IngredientsListPayload
import tech.brarerix.merchant.core.models.InventorySettingsPatchBody
import tech.brarerix.merchant.core.models.InventorySettingsPayload
import tech.brarerix.merchant.core.models.MenuItemBOMPayload
import tech.brarerix.merchant.core.models.MenuItemBOMReplaceBody

// Calls that read and change dining inventory settings, ingredients, and the bill of
// materials for menu items. Some calls return fixture data when fixtures are enabled;
// otherwise each sends a request and decodes the enveloped response, falling back to
// decoding the plain payload when no envelope data is found.
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
) {
    /**
     * This instance only encodes request bodies; responses are decoded with client.json.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun patchInventorySettings(deductOnServe: Boolean): InventorySettingsPayload {
        if (fixtures.enabled()) {
            // The fixture echoes the requested flag, and skipWarehouseInbound is always true.
            return InventorySettingsPayload(
                inventoryDeductOnServe = deductOnServe,
                skipWarehouseInbound = true,
            )
        }
        val payload = InventorySettingsPatchBody(inventoryDeductOnServe = deductOnServe)
        val body = json.encodeToString(InventorySettingsPatchBody.serializer(), payload)
        val raw = client.patchRaw("/api/v1/merchant-console/dining/inventory/settings/", body = body, authenticated = true)
        // Only ApiException escapes this block. If the envelope fails to decode or its data is
        // null, the body is decoded again as a bare payload, and an error from that second decode
        // propagates.
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(InventorySettingsPayload.serializer()),
                raw,
            )
            // Only an explicit false counts as failure, so an envelope that omits success is
            // accepted. The status is always 400, whatever the HTTP response was, and the message
            // falls back to a fixed string when absent.
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(InventorySettingsPayload.serializer(), raw)
    }

    suspend fun listIngredients(activeOnly: Boolean = true): List<IngredientRecord> {
        // With fixtures enabled, no request is made and the list is empty.
        if (fixtures.enabled()) return emptyList()
        // When activeOnly is false, no active parameter is sent at all, not active=0.
        val query = if (activeOnly) mapOf("active" to "1") else emptyMap()
        val raw = client.getRaw("/api/v1/merchant-console/dining/inventory/ingredients/", query = query)
        val payload = runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(IngredientsListPayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(IngredientsListPayload.serializer(), raw)
        return payload.ingredients
    }

    suspend fun createIngredient(body: IngredientUpsertBody): IngredientRecord {
        val payload = json.encodeToString(IngredientUpsertBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/dining/inventory/ingredients/", body = payload, authenticated = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(IngredientRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(IngredientRecord.serializer(), raw)
    }

    suspend fun updateIngredient(id: Int, body: IngredientUpsertBody): IngredientRecord {
        val payload = json.encodeToString(IngredientUpsertBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/dining/inventory/ingredients/$id/", body = payload, authenticated = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(IngredientRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(IngredientRecord.serializer(), raw)
    }

    suspend fun adjustIngredientStock(id: Int, qtyDelta: String, notes: String? = null): IngredientRecord {
        // Notes are trimmed, and blank or whitespace-only notes are sent as null.
        val body = IngredientStockAdjustBody(qtyDelta = qtyDelta, notes = notes?.trim()?.takeIf { it.isNotBlank() })
        val payload = json.encodeToString(IngredientStockAdjustBody.serializer(), body)
        // This uses the same PATCH endpoint as updateIngredient, so the server can tell a stock
        // adjustment from an edit only by the body's fields.
        val raw = client.patchRaw("/api/v1/merchant-console/dining/inventory/ingredients/$id/", body = payload, authenticated = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(IngredientRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(IngredientRecord.serializer(), raw)
    }

    suspend fun deleteIngredient(id: Int) {
        client.deleteRaw("/api/v1/merchant-console/dining/inventory/ingredients/$id/")
    }

    suspend fun menuItemBom(itemId: Int): MenuItemBOMPayload {
        // The fixture holds only the item id, with every other field at its default.
        if (fixtures.enabled()) return MenuItemBOMPayload(itemId = itemId)
        val raw = client.getRaw("/api/v1/merchant-console/dining/inventory/items/$itemId/bom/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(MenuItemBOMPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(MenuItemBOMPayload.serializer(), raw)
    }

    suspend fun replaceMenuItemBom(itemId: Int, body: MenuItemBOMReplaceBody): MenuItemBOMPayload {
        val payload = json.encodeToString(MenuItemBOMReplaceBody.serializer(), body)
        // PUT replaces the item's whole bill of materials with the body's contents.
        val raw = client.putRaw("/api/v1/merchant-console/dining/inventory/items/$itemId/bom/", body = payload, authenticated = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(MenuItemBOMPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(MenuItemBOMPayload.serializer(), raw)
    }

}

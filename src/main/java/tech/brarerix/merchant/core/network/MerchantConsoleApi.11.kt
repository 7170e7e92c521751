package tech.brarerix.merchant.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuCategoryCreateBody
import tech.brarerix.merchant.core.models.MenuCategoryItem
import tech.brarerix.merchant.core.models.MenuCategoryPatchBody
import tech.brarerix.merchant.core.models.MenuCreateResponse
import tech.brarerix.merchant.core.models.MenuModifierGroupRecord
import tech.brarerix.merchant.core.models.MenuModifierGroupUpsertBody
import tech.brarerix.merchant.core.models.MenuTemplateRecord
import tech.brarerix.merchant.core.models.MenuTemplateUpsertBody

/**
 * 商户台 API 封装.
 *
 * 路径前缀: /api/v1/merchant-console/.
 *
 * 响应先按 ApiEnvelope 解析, 失败或 data 为空时按裸 JSON 解析.
 */
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    /**
     * In fixture mode the category is created in FixtureMenuStore and no request is sent.
     * Otherwise it is posted to the shared menu endpoint.
     */
    suspend fun createMenuCategory(body: MenuCategoryCreateBody): MenuCategoryItem {
        if (fixtures.enabled()) {
            val menuRaw = fixtures.loadRaw("menu")
            val element = fixtures.json.parseToJsonElement(menuRaw)
            // The fixture file may wrap the catalog in a "data" object or hold it bare. Both forms
            // are accepted.
            val menuData: JsonElement = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            // Seeding has to happen before the mutation so that the create runs against the
            // fixture catalog.
            FixtureMenuStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), menuData))
            return FixtureMenuStore.createCategory(body)
        }
        val raw = client.postRaw("/api/v1/merchant-console/menu/", json.encodeToString(MenuCategoryCreateBody.serializer(), body), auth = true)
        val created = runCatching {
            // If the envelope does not parse or its data is null, the same body is decoded again
            // as a bare MenuCreateResponse.
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuCreateResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuCreateResponse.serializer(), raw)
        // Only the id comes from the response. A missing id becomes 0, and the name, nameUg and
        // sortOrder are echoed from the request body.
        return MenuCategoryItem(id = created.id ?: 0, name = body.name, nameUg = body.nameUg, sortOrder = body.sortOrder)
    }

    suspend fun updateMenuCategory(id: Int, body: MenuCategoryPatchBody): MenuCategoryItem {
        if (fixtures.enabled()) {
            val menuRaw = fixtures.loadRaw("menu")
            val element = fixtures.json.parseToJsonElement(menuRaw)
            val menuData: JsonElement = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixtureMenuStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), menuData))
            return FixtureMenuStore.updateCategory(id, body)
        }
        val raw = client.patchRaw("/api/v1/merchant-console/menu/categories/$id/", json.encodeToString(MenuCategoryPatchBody.serializer(), body), auth = true)
        // This uses the same envelope-then-bare fallback as create, but the server's category is
        // returned as-is.
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuCategoryItem.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuCategoryItem.serializer(), raw)
    }

    suspend fun deleteMenuCategory(id: Int) {
        if (fixtures.enabled()) {
            val menuRaw = fixtures.loadRaw("menu")
            val element = fixtures.json.parseToJsonElement(menuRaw)
            val menuData: JsonElement = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixtureMenuStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), menuData))
            FixtureMenuStore.deleteCategory(id)
            return
        }
        client.deleteRaw("/api/v1/merchant-console/menu/categories/$id/")
    }

    /**
     * Modifier groups and templates have no fixture branch, so they always reach the network.
     */
    suspend fun createMenuModifierGroup(body: MenuModifierGroupUpsertBody): MenuModifierGroupRecord {
        // Categories, modifier groups and templates all post to the same path. The kind field
        // defaults to "modifier_group" unless the caller supplied one.
        val payload = body.copy(kind = body.kind ?: "modifier_group")
        val raw = client.postRaw("/api/v1/merchant-console/menu/", json.encodeToString(MenuModifierGroupUpsertBody.serializer(), payload), auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuModifierGroupRecord.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuModifierGroupRecord.serializer(), raw)
    }

    suspend fun updateMenuModifierGroup(id: Int, body: MenuModifierGroupUpsertBody): MenuModifierGroupRecord {
        // The kind field is cleared on update because the path already names the modifier group.
        val payload = body.copy(kind = null)
        val raw = client.patchRaw("/api/v1/merchant-console/menu/modifier-groups/$id/", json.encodeToString(MenuModifierGroupUpsertBody.serializer(), payload), auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuModifierGroupRecord.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuModifierGroupRecord.serializer(), raw)
    }

    suspend fun deleteMenuModifierGroup(id: Int) {
        client.deleteRaw("/api/v1/merchant-console/menu/modifier-groups/$id/")
    }

    suspend fun createMenuTemplate(body: MenuTemplateUpsertBody): MenuTemplateRecord {
        // The kind field defaults to "template" on the shared create path, and a caller-supplied
        // kind is kept.
        val payload = body.copy(kind = body.kind ?: "template")
        val raw = client.postRaw("/api/v1/merchant-console/menu/", json.encodeToString(MenuTemplateUpsertBody.serializer(), payload), auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuTemplateRecord.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuTemplateRecord.serializer(), raw)
    }

    suspend fun updateMenuTemplate(id: Int, body: MenuTemplateUpsertBody): MenuTemplateRecord {
        // The kind field is cleared on update because the path already names the template.
        val payload = body.copy(kind = null)
        val raw = client.patchRaw("/api/v1/merchant-console/menu/templates/$id/", json.encodeToString(MenuTemplateUpsertBody.serializer(), payload), auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuTemplateRecord.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuTemplateRecord.serializer(), raw)
    }

}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.CuisineDishTemplateListPayload
import tech.brarerix.merchant.core.models.CuisineDishTemplateRecord
import tech.brarerix.merchant.core.models.CuisineLibraryListPayload
import tech.brarerix.merchant.core.models.CuisineLibraryRecord
import tech.brarerix.merchant.core.models.InventorySettingsPayload
import tech.brarerix.merchant.core.models.KitchenBulkServeBody
import tech.brarerix.merchant.core.models.KitchenBulkServeResult
import tech.brarerix.merchant.core.models.KitchenTicketActionBody
import tech.brarerix.merchant.core.models.KitchenTicketsPayload
import tech.brarerix.merchant.core.models.MenuItemsFromLibraryBody
import tech.brarerix.merchant.core.models.MenuItemsFromLibraryResult

/**
 * Kitchen and inventory calls short-circuit when fixtures are enabled. The menu template and
 * dish-library calls always go to the network.
 */
class MerchantConsoleApi internal constructor(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun deleteMenuTemplate(id: Int) {
        client.deleteRaw("/api/v1/merchant-console/menu/templates/$id/")
    }

    suspend fun listMenuDishLibraryCuisines(): List<CuisineLibraryRecord> {
        val rawText = client.getRaw("/api/v1/merchant-console/menu/dish-library/cuisines/", query = emptyMap())
        val rawBody = rawText
        // Responses come either wrapped in an envelope or as the bare payload.
        val decoded =
            runCatching {
                client.json.decodeFromString(ApiEnvelope.serializer(CuisineLibraryListPayload.serializer()), rawBody)
            }.getOrNull()
        val envelope = decoded
        // A body that decodes as an envelope with success=false is an error. The status is always
        // 400 here, whatever the HTTP response carried. A missing message falls back to a fixed
        // text.
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        // An envelope that decodes but has no data is treated like a non-envelope. The whole body
        // is then decoded as the bare payload, and if that also fails the serialization exception
        // propagates.
        envelope?.data?.let { return it.resolved() }
        return client.json.decodeFromString(CuisineLibraryListPayload.serializer(), rawBody).resolved()
    }

    suspend fun listMenuDishLibraryDishes(cuisineCode: String? = null): List<CuisineDishTemplateRecord> {
        val query =
            if (cuisineCode.isNullOrBlank()) {
                // A null or blank cuisine code sends no filter at all, not an empty "cuisine"
                // parameter.
                emptyMap()
            } else {
                mapOf("cuisine" to cuisineCode)
            }
        val rawText =
            client.getRaw("/api/v1/merchant-console/menu/dish-library/dishes/", query = query)
        val rawBody = rawText
        val decoded =
            runCatching {
                client.json.decodeFromString(
                    ApiEnvelope.serializer(CuisineDishTemplateListPayload.serializer()),
                    rawBody,
                )
            }.getOrNull()
        val envelope = decoded
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        envelope?.data?.let { return it.resolved() }
        return client.json.decodeFromString(CuisineDishTemplateListPayload.serializer(), rawBody).resolved()
    }

    suspend fun importMenuItemsFromLibrary(body: MenuItemsFromLibraryBody): MenuItemsFromLibraryResult {
        val rawText =
            client.postRaw(
                "/api/v1/merchant-console/menu/items/from-library/",
                json.encodeToString(body),
                true,
            )
        val rawBody = rawText
        val decoded =
            runCatching {
                client.json.decodeFromString(ApiEnvelope.serializer(MenuItemsFromLibraryResult.serializer()), rawBody)
            }.getOrNull()
        val envelope = decoded
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        envelope?.data?.let { return it }
        return client.json.decodeFromString(MenuItemsFromLibraryResult.serializer(), rawBody)
    }

    suspend fun kitchenTickets(
        status: String? = null,
        station: String? = null,
        limit: Int = 80,
    ): KitchenTicketsPayload {
        // With fixtures on, this returns an empty payload without building the query or making a
        // request.
        if (fixtures.enabled()) return KitchenTicketsPayload()
        val q = buildMap {
            // The limit is always sent, defaulting to 80. Status and station are trimmed, and null
            // or blank values are left out instead of being sent empty.
            put("limit", limit.toString())
            if (!status.isNullOrBlank()) put("status", status.trim())
            if (!station.isNullOrBlank()) put("station", station.trim())
        }
        val rawText = client.getRaw("/api/v1/merchant-console/kitchen/tickets/", query = q)
        val rawBody = rawText
        val decoded = runCatching {
            client.json.decodeFromString(ApiEnvelope.serializer(KitchenTicketsPayload.serializer()), rawBody)
        }.getOrNull()
        val envelope = decoded
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        envelope?.data?.let { return it }
        return client.json.decodeFromString(KitchenTicketsPayload.serializer(), rawBody)
    }

    suspend fun patchKitchenTicket(id: Int, action: String) {
        // With fixtures on, the action is dropped silently and no error is raised.
        if (fixtures.enabled()) return
        client.patchRaw(
            "/api/v1/merchant-console/kitchen/tickets/$id/",
            body = json.encodeToString(KitchenTicketActionBody(action)),
        )
    }

    suspend fun bulkServeKitchenTickets(
        status: String? = null,
        station: String? = null,
    ): KitchenBulkServeResult {
        // With fixtures on, nothing is served and the count is reported as 0.
        if (fixtures.enabled()) return KitchenBulkServeResult(0)
        val rawText =
            client.postRaw(
                "/api/v1/merchant-console/kitchen/tickets/bulk-serve/",
                json.encodeToString(KitchenBulkServeBody(status, station)),
                true,
            )
        val rawBody = rawText
        val decoded = runCatching {
            client.json.decodeFromString(ApiEnvelope.serializer(KitchenBulkServeResult.serializer()), rawBody)
        }.getOrNull()
        val envelope = decoded
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        envelope?.data?.let { return it }
        return client.json.decodeFromString(KitchenBulkServeResult.serializer(), rawBody)
    }

    suspend fun inventorySettings(): InventorySettingsPayload {
        // The fixture path returns fixed settings without any request.
        if (fixtures.enabled()) return InventorySettingsPayload(false, true)
        val rawText =
            client.getRaw("/api/v1/merchant-console/dining/inventory/settings/", query = emptyMap())
        val rawBody = rawText
        val decoded =
            runCatching {
                client.json.decodeFromString(ApiEnvelope.serializer(InventorySettingsPayload.serializer()), rawBody)
            }.getOrNull()
        val envelope = decoded
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        envelope?.data?.let { return it }
        return client.json.decodeFromString(InventorySettingsPayload.serializer(), rawBody)
    }
}

package tech.brarerix.merchant.core.network

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.MerchantPackageItem
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.PackageUpdateBody
import tech.brarerix.merchant.core.models.ServiceUpdateBody

class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    suspend fun createService(body: ServiceUpdateBody): MerchantServiceItem {
        // In fixture mode no request is sent. The store is seeded from the "services" file first
        // so that create acts on those contents.
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("services")
            val element = fixtures.json.parseToJsonElement(raw)
            // Fixture files may wrap the list in a {"data": [...]} object.
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            // The file is read and decoded on every call, even when the store is already seeded.
            FixtureServiceStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantServiceItem.serializer()), items))
            return FixtureServiceStore.create(body)
        }
        val envelope = client.postRaw(
            "/api/v1/merchant-console/services/",
            json.encodeToString(ServiceUpdateBody.serializer(), body),
            authenticated = true,
        )
        // runCatching only guards the envelope decode. The ApiException thrown inside onSuccess
        // escapes it and reaches the caller. A body that is not an envelope falls through to the
        // bare decode below.
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(MerchantServiceItem.serializer()), envelope) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", envelope) }
            .onSuccess { data -> if (data.data != null) return data.data }
        // Reached for a bare item or an envelope without data. It throws if the text fits neither
        // shape.
        return client.json.decodeFromString(MerchantServiceItem.serializer(), envelope)
    }

    suspend fun updateService(id: Int, body: ServiceUpdateBody): MerchantServiceItem {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("services")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixtureServiceStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantServiceItem.serializer()), items))
            return FixtureServiceStore.update(id, body)
        }
        val envelope = client.patchRaw(
            "/api/v1/merchant-console/services/$id/",
            json.encodeToString(ServiceUpdateBody.serializer(), body),
            authenticated = true,
        )
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(MerchantServiceItem.serializer()), envelope) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", envelope) }
            .onSuccess { data -> if (data.data != null) return data.data }
        return client.json.decodeFromString(MerchantServiceItem.serializer(), envelope)
    }

    suspend fun deleteService(id: Int) {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("services")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixtureServiceStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantServiceItem.serializer()), items))
            FixtureServiceStore.delete(id)
            return
        }
        // The response body is never parsed, so a failure envelope here does not become an
        // ApiException.
        client.deleteRaw("/api/v1/merchant-console/services/$id/")
    }

    suspend fun packages(status: String? = "active"): List<MerchantPackageItem> {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("packages")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixturePackageStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantPackageItem.serializer()), items))
            // status goes to the store unchanged, including null, so the store alone decides how
            // fixture results are filtered.
            return FixturePackageStore.list(status)
        }
        // A null or blank status sends no status parameter, which lists packages without that
        // filter. The default asks for "active".
        val params = buildMap { if (!status.isNullOrBlank()) put("status", status) }
        val envelope = client.getRaw("/api/v1/merchant-console/packages/", query = params)
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(ListSerializer(MerchantPackageItem.serializer())), envelope) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", envelope) }
            .onSuccess { data -> if (data.data != null) return data.data }
        return client.json.decodeFromString(ListSerializer(MerchantPackageItem.serializer()), envelope)
    }

    suspend fun createPackage(body: PackageUpdateBody): MerchantPackageItem {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("packages")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixturePackageStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantPackageItem.serializer()), items))
            return FixturePackageStore.create(body)
        }
        val envelope = client.postRaw(
            "/api/v1/merchant-console/packages/",
            json.encodeToString(PackageUpdateBody.serializer(), body),
            authenticated = true,
        )
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(MerchantPackageItem.serializer()), envelope) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", envelope) }
            .onSuccess { data -> if (data.data != null) return data.data }
        return client.json.decodeFromString(MerchantPackageItem.serializer(), envelope)
    }

    suspend fun updatePackage(id: Int, body: PackageUpdateBody): MerchantPackageItem {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("packages")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixturePackageStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantPackageItem.serializer()), items))
            return FixturePackageStore.update(id, body)
        }
        val envelope = client.patchRaw(
            "/api/v1/merchant-console/packages/$id/",
            json.encodeToString(PackageUpdateBody.serializer(), body),
            authenticated = true,
        )
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(MerchantPackageItem.serializer()), envelope) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", envelope) }
            .onSuccess { data -> if (data.data != null) return data.data }
        return client.json.decodeFromString(MerchantPackageItem.serializer(), envelope)
    }

    suspend fun deletePackage(id: Int) {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("packages")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixturePackageStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantPackageItem.serializer()), items))
            FixturePackageStore.delete(id)
            return
        }
        client.deleteRaw("/api/v1/merchant-console/packages/$id/")
    }
}

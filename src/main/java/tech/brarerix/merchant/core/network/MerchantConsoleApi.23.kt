package tech.brarerix.merchant.core.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.MerchantHostBindingPayload
import tech.brarerix.merchant.core.models.MerchantHostCatalogPayload
import tech.brarerix.merchant.core.models.MerchantHostOrderPayload
import tech.brarerix.merchant.core.models.MerchantWallCohostOffer
import tech.brarerix.merchant.core.models.MerchantWallLease
import tech.brarerix.merchant.core.models.MerchantWallLeasePayload
import tech.brarerix.merchant.core.models.WallLeaseForceEndBody
import tech.brarerix.merchant.core.models.WallLeaseRequestBody

class MerchantConsoleApi(
    private val client: ApiClient,
    private val json: Json
) {
    /**
     * The endpoint takes no fields, so an empty JSON object is posted.
     */
    suspend fun revokeWallCohost(offerId: Int): MerchantWallCohostOffer =
        decodeData(
            body = client.postRaw(
                path = "/api/v1/merchant-console/wall-cohost/$offerId/revoke/",
                bodyJson = "{}",
                auth = true
            ),
            serializer = MerchantWallCohostOffer.serializer()
        )

    suspend fun wallLeases(status: String? = null): MerchantWallLeasePayload {
        // A null or blank status sends no filter at all, rather than an empty one.
        val params = if (status.isNullOrBlank()) emptyMap() else mapOf("status" to status)
        return decodeData(
            body = client.getRaw("/api/v1/merchant-console/wall-leases/", params = params),
            serializer = MerchantWallLeasePayload.serializer()
        )
    }

    suspend fun requestWallLease(
        orderId: Int,
        note: String = "",
        attachCohost: Boolean = false,
        endsAt: String? = null
    ): MerchantWallLease =
        decodeData(
            body = client.postRaw(
                path = "/api/v1/merchant-console/orders/$orderId/wall-lease/",
                bodyJson = json.encodeToString(
                    WallLeaseRequestBody.serializer(),
                    WallLeaseRequestBody(note, attachCohost, endsAt)
                ),
                auth = true
            ),
            serializer = MerchantWallLease.serializer()
        )

    suspend fun forceEndWallLease(leaseId: Int, reason: String = ""): MerchantWallLease =
        decodeData(
            body = client.postRaw(
                path = "/api/v1/merchant-console/wall-leases/$leaseId/force-end/",
                bodyJson = json.encodeToString(
                    WallLeaseForceEndBody.serializer(),
                    WallLeaseForceEndBody(reason)
                ),
                auth = true
            ),
            serializer = MerchantWallLease.serializer()
        )

    suspend fun hostOrders(): MerchantHostOrderPayload =
        decodeData(
            body = client.getRaw("/api/v1/merchant-console/host-orders/", params = emptyMap()),
            serializer = MerchantHostOrderPayload.serializer()
        )

    /**
     * The status parameter is always sent, defaulting to active.
     */
    suspend fun hostBindings(status: String = "active"): MerchantHostBindingPayload =
        decodeData(
            body = client.getRaw("/api/v1/merchant-console/host-bindings/", params = mapOf("status" to status)),
            serializer = MerchantHostBindingPayload.serializer()
        )

    suspend fun hostCatalog(query: String? = null): MerchantHostCatalogPayload {
        // A blank query is dropped so the catalog is requested unfiltered.
        val params = if (query.isNullOrBlank()) emptyMap() else mapOf("q" to query)
        return decodeData(
            body = client.getRaw("/api/v1/merchant-console/hosts/", params = params),
            serializer = MerchantHostCatalogPayload.serializer()
        )
    }

    // Unwraps the API envelope; if the body is not an envelope or carries no data,
    // it is decoded as the bare payload instead.
    private inline fun <T> decodeData(body: String, serializer: KSerializer<T>): T {
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(serializer), body)
            // Only an explicit false counts as failure; a missing success field is treated as
            // success.
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", body)
            }
            // This returns from decodeData itself, since the function is inline; a null data field
            // falls through to the bare decode.
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        // If this decode also fails, its exception is the one the caller sees, not the envelope
        // error.
        return client.json.decodeFromString(serializer, body)
    }
}

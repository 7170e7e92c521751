/*
 * Turns merchant-console operations into suspend calls that answer either from local sample data
 * or from the server. Each method with a fixture branch checks fixtures.enabled() first. Fixture
 * paths parse a named sample, unwrap an optional data member, and some route the result through
 * FixtureOrderStore, FixtureServiceStore, FixturePackageStore or FixtureMenuStore; the service,
 * package and menu stores are seeded from the sample before each of their operations. Live paths
 * encode bodies with the constructor's json, send them through client, and decode replies with
 * client.json, first as an ApiEnvelope and then as the bare payload when no data comes out.
 * Methods without a fixture branch reach the network even when fixtures are enabled.
 */
package tech.brarerix.merchant.core.network

import java.net.HttpURLConnection
import kotlin.random.Random
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.AcceptInviteBody
import tech.brarerix.merchant.core.models.AcceptInviteResponse
import tech.brarerix.merchant.core.models.AccessResponse
import tech.brarerix.merchant.core.models.AuditLogsPayload
import tech.brarerix.merchant.core.models.BookableResourcesPayload
import tech.brarerix.merchant.core.models.BookingCreateBody
import tech.brarerix.merchant.core.models.BookingCreateResponse
import tech.brarerix.merchant.core.models.BookingRulesPatchBody
import tech.brarerix.merchant.core.models.BookingRulesPayload
import tech.brarerix.merchant.core.models.BookingSlotItem
import tech.brarerix.merchant.core.models.CalendarPayload
import tech.brarerix.merchant.core.models.ChannelTestBody
import tech.brarerix.merchant.core.models.CuisineDishTemplateListPayload
import tech.brarerix.merchant.core.models.CuisineDishTemplateRecord
import tech.brarerix.merchant.core.models.CuisineLibraryListPayload
import tech.brarerix.merchant.core.models.CuisineLibraryRecord
import tech.brarerix.merchant.core.models.DashboardPayload
import tech.brarerix.merchant.core.models.DeviceClaimConfirmBody
import tech.brarerix.merchant.core.models.DeviceClaimConfirmResult
import tech.brarerix.merchant.core.models.DeviceClaimPreview
import tech.brarerix.merchant.core.models.DiningPayload
import tech.brarerix.merchant.core.models.EmailSettingsPatchBody
import tech.brarerix.merchant.core.models.EmailSettingsPayload
import tech.brarerix.merchant.core.models.EventRunPayload
import tech.brarerix.merchant.core.models.EventRunStagePatchBody
import tech.brarerix.merchant.core.models.EventRunTaskPatchBody
import tech.brarerix.merchant.core.models.EventRunTaskUpdatePayload
import tech.brarerix.merchant.core.models.FinanceReportPayload
import tech.brarerix.merchant.core.models.FinanceWithdrawalPayload
import tech.brarerix.merchant.core.models.FrontdeskTodayPayload
import tech.brarerix.merchant.core.models.GuestCheckoutIssueBody
import tech.brarerix.merchant.core.models.GuestCheckoutQrcodeIssueResponse
import tech.brarerix.merchant.core.models.HardwareSubscriptionPayload
import tech.brarerix.merchant.core.models.HelpDocumentDetail
import tech.brarerix.merchant.core.models.HelpDocumentDetailEnvelope
import tech.brarerix.merchant.core.models.HelpDocumentsPayload
import tech.brarerix.merchant.core.models.HostBindBody
import tech.brarerix.merchant.core.models.HostInviteBody
import tech.brarerix.merchant.core.models.HostOrderCreateBody
import tech.brarerix.merchant.core.models.IngredientRecord
import tech.brarerix.merchant.core.models.IngredientStockAdjustBody
import tech.brarerix.merchant.core.models.IngredientUpsertBody
import tech.brarerix.merchant.core.models.IngredientsListPayload
import tech.brarerix.merchant.core.models.InventorySettingsPatchBody
import tech.brarerix.merchant.core.models.InventorySettingsPayload
import tech.brarerix.merchant.core.models.InviteCreateBody
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.models.InviteQRBody
import tech.brarerix.merchant.core.models.InviteQRResponse
import tech.brarerix.merchant.core.models.InvitesPayload
import tech.brarerix.merchant.core.models.KitchenBulkServeBody
import tech.brarerix.merchant.core.models.KitchenBulkServeResult
import tech.brarerix.merchant.core.models.KitchenPrintQueueBatchBody
import tech.brarerix.merchant.core.models.KitchenPrintQueueCancelBatchResult
import tech.brarerix.merchant.core.models.KitchenPrintQueueForceBody
import tech.brarerix.merchant.core.models.KitchenPrintQueuePayload
import tech.brarerix.merchant.core.models.KitchenPrintQueueRetryBatchResult
import tech.brarerix.merchant.core.models.KitchenPrintSchemeRecord
import tech.brarerix.merchant.core.models.KitchenPrintSchemesPayload
import tech.brarerix.merchant.core.models.KitchenTicketActionBody
import tech.brarerix.merchant.core.models.KitchenTicketsPayload
import tech.brarerix.merchant.core.models.LoyaltyAccountSummary
import tech.brarerix.merchant.core.models.LoyaltyAdjustBody
import tech.brarerix.merchant.core.models.LoyaltyCouponRecord
import tech.brarerix.merchant.core.models.LoyaltyCouponUpsertBody
import tech.brarerix.merchant.core.models.LoyaltyCouponsPayload
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyCustomerCreateBody
import tech.brarerix.merchant.core.models.LoyaltyCustomerDetailPayload
import tech.brarerix.merchant.core.models.LoyaltyCustomersPayload
import tech.brarerix.merchant.core.models.LoyaltyOverview
import tech.brarerix.merchant.core.models.LoyaltyProgramPatchBody
import tech.brarerix.merchant.core.models.LoyaltyProgramRecord
import tech.brarerix.merchant.core.models.LoyaltyRechargeBody
import tech.brarerix.merchant.core.models.LoyaltyTierAdminPayload
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.models.LoyaltyTierUpsertBody
import tech.brarerix.merchant.core.models.LoyaltyTiersListPayload
import tech.brarerix.merchant.core.models.MediaUploadItem
import tech.brarerix.merchant.core.models.MediaUploadResponse
import tech.brarerix.merchant.core.models.MemberUpdateBody
import tech.brarerix.merchant.core.models.MembersPayload
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuCategoryCreateBody
import tech.brarerix.merchant.core.models.MenuCategoryItem
import tech.brarerix.merchant.core.models.MenuCategoryPatchBody
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.models.MenuComboUpsertBody
import tech.brarerix.merchant.core.models.MenuCreateResponse
import tech.brarerix.merchant.core.models.MenuItemBOMPayload
import tech.brarerix.merchant.core.models.MenuItemBOMReplaceBody
import tech.brarerix.merchant.core.models.MenuItemBatchSchemesBody
import tech.brarerix.merchant.core.models.MenuItemBatchSchemesResult
import tech.brarerix.merchant.core.models.MenuItemCreateBody
import tech.brarerix.merchant.core.models.MenuItemPatchBody
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.models.MenuItemsFromLibraryBody
import tech.brarerix.merchant.core.models.MenuItemsFromLibraryResult
import tech.brarerix.merchant.core.models.MenuModifierGroupRecord
import tech.brarerix.merchant.core.models.MenuModifierGroupUpsertBody
import tech.brarerix.merchant.core.models.MenuTemplateRecord
import tech.brarerix.merchant.core.models.MenuTemplateUpsertBody
import tech.brarerix.merchant.core.models.MerchantHostBinding
import tech.brarerix.merchant.core.models.MerchantHostBindingPayload
import tech.brarerix.merchant.core.models.MerchantHostCatalogPayload
import tech.brarerix.merchant.core.models.MerchantHostOrder
import tech.brarerix.merchant.core.models.MerchantHostOrderPayload
import tech.brarerix.merchant.core.models.MerchantNotificationItem
import tech.brarerix.merchant.core.models.MerchantNotificationPreferences
import tech.brarerix.merchant.core.models.MerchantPackageItem
import tech.brarerix.merchant.core.models.MerchantPreferencesPatchBody
import tech.brarerix.merchant.core.models.MerchantPreferencesPayload
import tech.brarerix.merchant.core.models.MerchantProfile
import tech.brarerix.merchant.core.models.MerchantProfilePatchBody
import tech.brarerix.merchant.core.models.MerchantReportPayload
import tech.brarerix.merchant.core.models.MerchantScanResolveBody
import tech.brarerix.merchant.core.models.MerchantScanResolveData
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.MerchantWallCohostOffer
import tech.brarerix.merchant.core.models.MerchantWallCohostPayload
import tech.brarerix.merchant.core.models.MerchantWallLease
import tech.brarerix.merchant.core.models.MerchantWallLeasePayload
import tech.brarerix.merchant.core.models.MerchantWeddingPlansPayload
import tech.brarerix.merchant.core.models.MobileAuthResponse
import tech.brarerix.merchant.core.models.MobileLoginBody
import tech.brarerix.merchant.core.models.MobileSendCodeBody
import tech.brarerix.merchant.core.models.NotificationListPage
import tech.brarerix.merchant.core.models.NotificationUnreadPayload
import tech.brarerix.merchant.core.models.OperatingProfilePatchBody
import tech.brarerix.merchant.core.models.OperatingProfilePayload
import tech.brarerix.merchant.core.models.OperatingProfilePresetApplyBody
import tech.brarerix.merchant.core.models.OrderActionBody
import tech.brarerix.merchant.core.models.OrderActionResult
import tech.brarerix.merchant.core.models.OrderDiningActionBody
import tech.brarerix.merchant.core.models.OrderDiningActionResponse
import tech.brarerix.merchant.core.models.OrderDiningLinePatchBody
import tech.brarerix.merchant.core.models.OrderQueuePayload
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.models.OrdersListPayload
import tech.brarerix.merchant.core.models.PackageUpdateBody
import tech.brarerix.merchant.core.models.PermissionCatalogPayload
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosOpenSessionBody
import tech.brarerix.merchant.core.models.PosSessionGuestsPayload
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.models.PosTableQrcodePayload
import tech.brarerix.merchant.core.models.PosTablesPayload
import tech.brarerix.merchant.core.models.PrepCalendarPayload
import tech.brarerix.merchant.core.models.PrepListPayload
import tech.brarerix.merchant.core.models.PushDeviceRegisterBody
import tech.brarerix.merchant.core.models.PushDeviceRegisterResponse
import tech.brarerix.merchant.core.models.PushDeviceUnregisterBody
import tech.brarerix.merchant.core.models.ResourceBatchBody
import tech.brarerix.merchant.core.models.ResourceBatchResult
import tech.brarerix.merchant.core.models.ResourceCategoriesPayload
import tech.brarerix.merchant.core.models.ResourceCategoryCreateBody
import tech.brarerix.merchant.core.models.ResourceCategoryDetail
import tech.brarerix.merchant.core.models.ResourceCategoryPatchBody
import tech.brarerix.merchant.core.models.ResourceCreateBody
import tech.brarerix.merchant.core.models.ResourceCreateResponse
import tech.brarerix.merchant.core.models.ResourcePatchBody
import tech.brarerix.merchant.core.models.ReviewItem
import tech.brarerix.merchant.core.models.ReviewReplyBody
import tech.brarerix.merchant.core.models.ReviewsPayload
import tech.brarerix.merchant.core.models.ServiceUpdateBody
import tech.brarerix.merchant.core.models.ShiftDetailPayload
import tech.brarerix.merchant.core.models.ShiftListPayload
import tech.brarerix.merchant.core.models.ShiftReconciliationPayload
import tech.brarerix.merchant.core.models.SlotsGenerateBody
import tech.brarerix.merchant.core.models.SlotsGenerateResult
import tech.brarerix.merchant.core.models.SmsSettingsPatchBody
import tech.brarerix.merchant.core.models.SmsSettingsPayload
import tech.brarerix.merchant.core.models.StoreDevicesPayload
import tech.brarerix.merchant.core.models.StoreQrAnalytics
import tech.brarerix.merchant.core.models.StoreQrCreateBody
import tech.brarerix.merchant.core.models.StoreQrResponse
import tech.brarerix.merchant.core.models.StoreSwitchBody
import tech.brarerix.merchant.core.models.TeamMember
import tech.brarerix.merchant.core.models.TrafficPayRequest
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPaymentStatus
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficPlacementCreateBody
import tech.brarerix.merchant.core.models.TrafficPlacementsPayload
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.models.TrafficProductsPayload
import tech.brarerix.merchant.core.models.TrafficReorderBody
import tech.brarerix.merchant.core.models.TrafficReorderResult
import tech.brarerix.merchant.core.models.WaitlistConvertResponse
import tech.brarerix.merchant.core.models.WaitlistEntry
import tech.brarerix.merchant.core.models.WaitlistPatchBody
import tech.brarerix.merchant.core.models.WaitlistPayload
import tech.brarerix.merchant.core.models.WallCohostRequestBody
import tech.brarerix.merchant.core.models.WallLeaseForceEndBody
import tech.brarerix.merchant.core.models.WallLeaseRequestBody
import tech.brarerix.merchant.core.models.WeChatLoginBody
import tech.brarerix.merchant.core.models.WeChatLoginNeedsPhoneException
import tech.brarerix.merchant.core.models.WeChatLoginPayload
import tech.brarerix.merchant.core.models.WithdrawalSubmitBody
import tech.brarerix.merchant.core.scan.MerchantQRScanRouter
import tech.brarerix.merchant.core.scan.MerchantScanRoute

/**
 * Holds no state of its own beyond three collaborators. client performs every HTTP call and owns
 * client.json, which decodes server replies. fixtures decides on every call whether sample files
 * replace the network, and it supplies fixtures.json for parsing them. json defaults to a decoder
 * that ignores unknown keys and is lenient. It encodes request bodies and also decodes the WeChat
 * login reply. Because fixtures.enabled() is consulted inside each method rather than cached here,
 * a method's behaviour follows whatever that call returns at the moment it runs.
 */
@Suppress("LargeClass")
class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json = Json { ignoreUnknownKeys = true; isLenient = true },
) {
    // Returns the access context for the current user. The reply is tried as an ApiEnvelope first.
    // Because runCatching is inline, a non-null data value returns straight out of fetchAccess
    // from inside the lambda. An envelope with success false becomes ApiException(400) carrying
    // the message, or a default text when the message is null, plus the raw body. Any other
    // failure, or a null data, leads to decoding the whole body as a bare AccessResponse.
    suspend fun fetchAccess(): AccessResponse {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("me_access"))
            // fixture 可能带有 data 外层，有则取其内容
            return fixtures.json.decodeFromJsonElement(
                AccessResponse.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
        }

        val raw = client.getRaw("/api/v1/merchant-console/me/access/", query = emptyMap())
        // onFailure rethrows only ApiException. A success-false envelope therefore reaches the
        // caller, while a body that does not fit the envelope shape falls through quietly to the
        // bare decode below. Most later methods that use runCatching followed by onFailure share
        // this rule.
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(AccessResponse.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        // This line is reached when the envelope decode threw a non-API error or carried null
        // data. If this decode fails too, its serialization exception propagates to the caller
        // unchanged.
        return client.json.decodeFromString(AccessResponse.serializer(), raw)
    }

    /**
     * 切换当前门店，返回新的访问上下文。
     * fixture 模式下返回 me_access 样例。
     */
    suspend fun switchStore(merchantId: Int): AccessResponse {
        // Fixture mode ignores merchantId and returns the same me_access sample as fetchAccess, so
        // a store switch does not change the fixture result.
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("me_access"))
            return fixtures.json.decodeFromJsonElement(
                AccessResponse.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
        }

        // The body is StoreSwitchBody(merchantId), encoded with the constructor's json. The
        // positional true fills postRaw's third parameter, which other calls in this class pass by
        // the name auth.
        val raw = client.postRaw(
            path = "/api/v1/merchant-console/me/stores/switch/",
            body = json.encodeToString(StoreSwitchBody.serializer(), StoreSwitchBody(merchantId)),
            true,
        )
        // The decode order matches fetchAccess: envelope data first, a success-false envelope
        // rethrown as ApiException, then the bare AccessResponse.
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(AccessResponse.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(AccessResponse.serializer(), raw)
    }

    // Fixture mode decodes the dashboard sample, then replaces recentOrders with the list that
    // FixtureOrderStore.applyAll returns. The dashboard's orders therefore pass through the same
    // store as the order list, the queue and the order detail.
    suspend fun dashboard(): DashboardPayload {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("dashboard"))
            val payload = fixtures.json.decodeFromJsonElement(
                DashboardPayload.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
            return payload.copy(recentOrders = FixtureOrderStore.applyAll(payload.recentOrders))
        }

        // The live request sends no query parameters. Decoding follows the envelope-then-bare
        // order, with a success-false reply rethrown as ApiException.
        val raw = client.getRaw("/api/v1/merchant-console/dashboard/", query = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(DashboardPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(DashboardPayload.serializer(), raw)
    }

    // status and page only shape the live request. Fixture mode returns the whole orders_list
    // sample whatever either argument holds, after its items pass through
    // FixtureOrderStore.applyAll.
    suspend fun orders(status: String? = null, page: Int = 1): OrdersListPayload {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("orders_list"))
            val payload = fixtures.json.decodeFromJsonElement(
                OrdersListPayload.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
            return payload.copy(items = FixtureOrderStore.applyAll(payload.items))
        }

        // page is always sent, as decimal text. status is added only when it has non-whitespace
        // text, so null, empty and blank all ask for every status. For example, orders(" ", 2)
        // sends only page=2.
        val params = buildMap {
            put("page", page.toString())
            if (!status.isNullOrBlank()) put("status", status)
        }
        val raw = client.getRaw("/api/v1/merchant-console/orders/", query = params)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(OrdersListPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(OrdersListPayload.serializer(), raw)
    }

    // Fixture mode ignores all four filters and returns the orders_queue sample, with its items
    // passed through FixtureOrderStore.applyAll as in orders().
    suspend fun ordersQueue(
        scope: String = "day",
        date: String? = null,
        resourceId: Int? = null,
        search: String? = null,
    ): OrderQueuePayload {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("orders_queue"))
            val payload = fixtures.json.decodeFromJsonElement(
                OrderQueuePayload.serializer(),
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element,
            )
            return payload.copy(items = FixtureOrderStore.applyAll(payload.items))
        }

        // scope is always sent. date is dropped when it is blank or when scope is "all", so
        // ordersQueue("all", someDay) sends only scope=all. resourceId goes out only when it is
        // positive, so 0 and negative ids act like null. search is sent untrimmed whenever it is
        // not blank.
        val params = buildMap {
            put("scope", scope)
            if (!date.isNullOrBlank() && scope != "all") put("date", date)
            if (resourceId != null && resourceId > 0) put("resource_id", resourceId.toString())
            if (!search.isNullOrBlank()) put("search", search)
        }
        val raw = client.getRaw("/api/v1/merchant-console/orders/queue/", query = params)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(OrderQueuePayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "请求失败", raw)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(OrderQueuePayload.serializer(), raw)
    }

    /**
     * 优先按包络解码 `/orders/{id}/`，失败再裸解码对象；Fixtures 模式下从列表或本地样例取。
     */
    suspend fun orderDetail(id: Int): OrderSummary {
        // The negated check puts the network path first. Decoding matches fetchAccess: envelope
        // data wins, success false is rethrown, anything else falls to the bare OrderSummary. The
        // default message here is written as an escaped literal.
        if (!fixtures.enabled()) {
            val path = "/api/v1/merchant-console/orders/$id/"
            val rawText = client.getRaw(path, query = emptyMap())
            runCatching {
                val env = client.json.decodeFromString(ApiEnvelope.serializer(OrderSummary.serializer()), rawText)
                if (env.success == false) throw ApiException(400, env.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText)
                env.data?.let { return it }
            }.onFailure { if (it is ApiException) throw it }
            return client.json.decodeFromString(OrderSummary.serializer(), rawText)
        }
        // The fixture lookup calls orders(), which in fixture mode reads orders_list, and takes
        // the first summary whose id matches. That summary then goes through
        // FixtureOrderStore.apply like every other fixture order.
        val fromList = orders().items.find { it.id == id }
        if (fromList != null) return FixtureOrderStore.apply(fromList)
        // When no listed order matches, the single order_detail sample answers for any id.
        val raw = fixtures.loadRaw("order_detail")
        val el = fixtures.json.parseToJsonElement(raw)
        val unwrapped =
            if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
        val decoded = fixtures.json.decodeFromJsonElement(OrderSummary.serializer(), unwrapped)
        // The sample's id is overwritten with the requested one, so callers get back the id they
        // asked for. For example, asking for 57 while the sample holds 1 returns a copy with id
        // 57; every other field comes from the sample.
        val baseFix = if (decoded.id != id) decoded.copy(id = id) else decoded
        return FixtureOrderStore.apply(baseFix)
    }

    /** 包络解包，失败再裸解码。 */
    suspend fun orderDining(orderId: Int): DiningPayload {
        // This method has no fixture branch, so it always goes to the network, even when fixtures
        // are enabled.
        val path = "/api/v1/merchant-console/orders/$orderId/dining/"
        val rawText = client.getRaw(path, query = emptyMap())
        runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(DiningPayload.serializer()), rawText)
            if (env.success == false) throw ApiException(400, env.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText)
            env.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(DiningPayload.serializer(), rawText)
    }

    // Both dining writes decode OrderDiningActionResponse and return only its dining member.
    // Inside runCatching, data!! turns a null data into a NullPointerException. getOrElse treats
    // that like any non-API failure and decodes the body as a bare response. An ApiException
    // raised for success false is rethrown instead.
    suspend fun postOrderDining(orderId: Int, body: OrderDiningActionBody): DiningPayload {
        // encodeToString(body) uses the reified overload, so the serializer is chosen from
        // OrderDiningActionBody's static type.
        val encoded = json.encodeToString(body)
        val path = "/api/v1/merchant-console/orders/$orderId/dining/"
        val rawText = client.postRaw(path, encoded, auth = true)
        val resp =
            runCatching {
                client.json.decodeFromString(ApiEnvelope.serializer(OrderDiningActionResponse.serializer()), rawText)
                    .also { if (it.success == false) throw ApiException(400, it.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText) }
                    .data!!
            }.getOrElse { if (it is ApiException) throw it; client.json.decodeFromString(OrderDiningActionResponse.serializer(), rawText) }
        // A response with no dining, from either decode path, becomes IllegalStateException with
        // the escaped message. The non-null DiningPayload return type is therefore always met.
        return resp.dining ?: throw IllegalStateException("\u70b9\u9910\u54cd\u5e94\u4e3a\u7a7a")
    }

    // Decoding is the same as postOrderDining, but the request goes out as PATCH to the line's own
    // path, built from orderId and lineId.
    suspend fun patchOrderDiningLine(orderId: Int, lineId: Int, body: OrderDiningLinePatchBody): DiningPayload {
        val encoded = json.encodeToString(body)
        val path = "/api/v1/merchant-console/orders/$orderId/dining/lines/$lineId/"
        val rawText = client.patchRaw(path, encoded, auth = true)
        val resp =
            runCatching {
                client.json.decodeFromString(ApiEnvelope.serializer(OrderDiningActionResponse.serializer()), rawText)
                    .also { if (it.success == false) throw ApiException(400, it.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText) }
                    .data!!
            }.getOrElse { if (it is ApiException) throw it; client.json.decodeFromString(OrderDiningActionResponse.serializer(), rawText) }
        return resp.dining ?: throw IllegalStateException("\u70b9\u9910\u54cd\u5e94\u4e3a\u7a7a")
    }

    suspend fun orderAction(id: Int, body: OrderActionBody): OrderActionResult {
        // In the live branch, only non-null envelope data returns early. In every other case the
        // body is decoded as a bare OrderActionResult on the line after the block.
        if (!fixtures.enabled()) {
            val encoded = json.encodeToString(body)
            val path = "/api/v1/merchant-console/orders/$id/action/"
            val rawText = client.postRaw(path, encoded, auth = true)
            runCatching {
                val env = client.json.decodeFromString(ApiEnvelope.serializer(OrderActionResult.serializer()), rawText)
                if (env.success == false) throw ApiException(400, env.message ?: "\u8bf7\u6c42\u5931\u8d25", rawText)
                env.data?.let { return it }
            }
            return client.json.decodeFromString(OrderActionResult.serializer(), rawText)
        }
        // Fixture mode builds on orderDetail, which reads fixtures itself. If that call throws, a
        // minimal summary with status pending and a display label is used, so recordAction always
        // receives a base summary.
        val base = runCatching { orderDetail(id) }.getOrElse {
            OrderSummary(id = id, status = "pending", statusDisplay = "\u5f85\u786e\u8ba4")
        }
        // FixtureOrderStore.recordAction receives the order id, the base summary and the requested
        // action. The summary it returns supplies the result's status, statusDisplay and
        // merchantActions. The message is a fixed escaped string.
        val updated = FixtureOrderStore.recordAction(id, base, body.action)
        return OrderActionResult(
            orderId = id,
            status = updated.status,
            statusDisplay = updated.statusDisplay,
            message = "\u64cd\u4f5c\u6210\u529f\uff08Fixtures \u6a21\u62df\uff09",
            merchantActions = updated.merchantActions,
        )
    }

    suspend fun frontdeskToday(search: String?, resourceId: Int?): FrontdeskTodayPayload {
        if (fixtures.enabled()) {
            val fixture = fixtures.loadRaw("frontdesk_today")
            val element = fixtures.json.parseToJsonElement(fixture)
            // Fixtures may be wrapped in an envelope; unwrap its "data" field when present.
            val data = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            val payload = fixtures.json.decodeFromJsonElement(FrontdeskTodayPayload.serializer(), data)
            // Only the queue's items go through FixtureOrderStore.applyAll. A null queue stays
            // null through the safe call, and the rest of the payload is returned as decoded.
            val queue = payload.queue
            return payload.copy(
                queue = queue?.copy(items = FixtureOrderStore.applyAll(queue.items)),
            )
        }
        // include_hall_status=1 is always sent. search is trimmed before sending. resourceId is
        // sent whenever it is non-null, 0 included, whereas ordersQueue drops ids that are not
        // positive.
        val query = buildMap {
            put("include_hall_status", "1")
            if (!search.isNullOrBlank()) put("search", search.trim())
            if (resourceId != null) put("resource_id", resourceId.toString())
        }
        val raw = client.getRaw("/api/v1/merchant-console/frontdesk/today/", query = query)
        // Read the API envelope first; fall back to a bare payload when that yields nothing.
        return runCatching {
            // getOrNull catches everything thrown in this block, including the ApiException for
            // success false. Such a reply therefore moves on to the bare decode, and only that
            // decode's own exception can reach the caller. A null data takes the same route.
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(FrontdeskTodayPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(FrontdeskTodayPayload.serializer(), raw)
    }

    // Fixture mode ignores status and returns the whole waitlist sample, unwrapped from data when
    // present.
    suspend fun waitlist(status: String? = null): WaitlistPayload {
        if (fixtures.enabled()) {
            val fixture = fixtures.loadRaw("waitlist")
            val element = fixtures.json.parseToJsonElement(fixture)
            val data = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            return fixtures.json.decodeFromJsonElement(WaitlistPayload.serializer(), data)
        }
        // status is sent only when it is not blank, so null and blank both ask for every entry.
        val query = buildMap {
            if (!status.isNullOrBlank()) put("status", status)
        }
        val raw = client.getRaw("/api/v1/merchant-console/waitlist/", query = query)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(WaitlistPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(WaitlistPayload.serializer(), raw)
    }

    // Fixture mode returns a fixed order id and order number for any waitlist id and touches no
    // other fixture data. Live mode sends an empty JSON object as the POST body.
    suspend fun convertWaitlist(id: Int): WaitlistConvertResponse {
        if (fixtures.enabled()) return WaitlistConvertResponse(orderId = 999, orderNumber = "MO-FIXTURE-999")
        val raw = client.postRaw("/api/v1/merchant-console/waitlist/$id/convert/", "{}", true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(WaitlistConvertResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(WaitlistConvertResponse.serializer(), raw)
    }

    // Fixture mode ignores body and returns an entry with only id, note and status filled in.
    suspend fun updateWaitlistEntry(id: Int, body: WaitlistPatchBody): WaitlistEntry {
        if (fixtures.enabled()) {
            return WaitlistEntry(id = id, note = "Fixtures", status = "待处理")
        }
        // The body is encoded with the explicit WaitlistPatchBody serializer. Replies are decoded
        // with getOrNull, as in waitlist().
        val payload = json.encodeToString(WaitlistPatchBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/waitlist/$id/", payload, true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(WaitlistEntry.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(WaitlistEntry.serializer(), raw)
    }

    // This method has no fixture branch. from, to and scene are sent as given, blank values
    // included, because mapOf does no filtering.
    suspend fun prepCalendar(from: String, to: String, scene: String = "all"): PrepCalendarPayload {
        val raw = client.getRaw(
            "/api/v1/merchant-console/dining/prep-calendar/",
            query = mapOf("from" to from, "to" to to, "scene" to scene),
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(PrepCalendarPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(PrepCalendarPayload.serializer(), raw)
    }

    // includeBom becomes "1" or "0", so the flag is always present in the query. eventDate and
    // scene are passed through without trimming or blank checks.
    suspend fun prepList(eventDate: String, scene: String = "all", includeBom: Boolean = false): PrepListPayload {
        val raw = client.getRaw(
            "/api/v1/merchant-console/dining/prep-list/",
            query = mapOf(
                "event_date" to eventDate,
                "scene" to scene,
                "include_bom" to if (includeBom) "1" else "0",
            ),
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(PrepListPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(PrepListPayload.serializer(), raw)
    }


    // With fixtures enabled, the calendar sample is returned and month is ignored.
    suspend fun calendar(month: String?): CalendarPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("calendar")
            val root = fixtures.json.parseToJsonElement(raw)
            // Fixtures may be wrapped in a {"data": ...} envelope or be the bare payload.
            val data = if (root is JsonObject && root.containsKey("data")) {
                root.getValue("data")
            } else {
                root
            }
            return fixtures.json.decodeFromJsonElement(CalendarPayload.serializer(), data)
        }
        // A null or blank month sends no month parameter at all, rather than an empty one.
        val params = if (month.isNullOrBlank()) emptyMap() else mapOf("month" to month)
        val raw = client.getRaw("/api/v1/merchant-console/booking/calendar/", query = params)
        // Any envelope failure falls back to decoding the response as the bare payload.
        return try {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(CalendarPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            // A null data is turned into an ApiException as well. The catch below handles it like
            // any other failure, so every outcome that yields no data ends in the bare decode.
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            // catch (e: Throwable) catches the two ApiExceptions thrown just above, as well as
            // parse errors. The caller sees only an exception thrown by this bare decode.
            client.json.decodeFromString(CalendarPayload.serializer(), raw)
        }
    }

    suspend fun bookableResources(activeOnly: Boolean = true): BookableResourcesPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("resources")
            val root = fixtures.json.parseToJsonElement(raw)
            val data = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            val payload = fixtures.json.decodeFromJsonElement(BookableResourcesPayload.serializer(), data)
            // Fixture mode applies activeOnly locally by keeping only resources whose isActive is
            // true. Live mode sends active_only=1 instead and leaves the filtering to the server.
            return if (activeOnly) payload.copy(resources = payload.resources.filter { it.isActive }) else payload
        }
        // When activeOnly is false, no query is sent at all.
        val params = if (activeOnly) mapOf("active_only" to "1") else emptyMap()
        val raw = client.getRaw("/api/v1/merchant-console/resources/", query = params)
        return try {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(BookableResourcesPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            client.json.decodeFromString(BookableResourcesPayload.serializer(), raw)
        }
    }

    suspend fun batchBookableResources(body: ResourceBatchBody): ResourceBatchResult {
        if (fixtures.enabled()) {
            // The fixture counts include both ends of the range. For example, start 1, end 12,
            // prefix "A" and padWidth 3 give count 12 and samples A001 and A012. createdCount is
            // 12 only when action is "create", and removedCount only when it is "remove". padStart
            // only ever pads, so a number already longer than padWidth is left as it is.
            return ResourceBatchResult(
                createdCount = if (body.action == "create") body.end - body.start + 1 else 0,
                removedCount = if (body.action == "remove") body.end - body.start + 1 else 0,
                count = body.end - body.start + 1,
                sampleFirst = body.prefix + body.start.toString().padStart(body.padWidth, '0'),
                sampleLast = body.prefix + body.end.toString().padStart(body.padWidth, '0'),
            )
        }
        // Only this call passes auth = true. The body is encoded with the constructor's json,
        // while replies are decoded with client.json.
        val raw = client.postRaw("/api/v1/merchant-console/resources/batch/", json.encodeToString(ResourceBatchBody.serializer(), body), auth = true)
        // The envelope handling matches calendar(): success false and null data both throw inside
        // try, and the catch retries the body as a bare ResourceBatchResult.
        return try {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ResourceBatchResult.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            client.json.decodeFromString(ResourceBatchResult.serializer(), raw)
        }
    }

    suspend fun bookingSlots(date: String, resourceId: Int? = null): List<BookingSlotItem> {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("booking_slots")
            val root = fixtures.json.parseToJsonElement(raw)
            val data = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            // Fixture filtering looks for date as a substring of each slot's startTime text, so a
            // shorter fragment matches more slots. A null resourceId keeps every resource.
            // ListSerializer is used because the slots come as a JSON array rather than a wrapping
            // object.
            return fixtures.json.decodeFromJsonElement(ListSerializer(BookingSlotItem.serializer()), data)
                .filter { it.startTime.contains(date) && (resourceId == null || it.resourceId == resourceId) }
        }
        // date is always sent as given. resource_id is added only when an id is supplied,
        // including 0.
        val params = buildMap {
            put("date", date)
            if (resourceId != null) put("resource_id", resourceId.toString())
        }
        val raw = client.getRaw("/api/v1/merchant-console/slots/", query = params)
        return try {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ListSerializer(BookingSlotItem.serializer())), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            client.json.decodeFromString(ListSerializer(BookingSlotItem.serializer()), raw)
        }
    }

    suspend fun services(status: String? = "active"): List<MerchantServiceItem> {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("services")
            val root = fixtures.json.parseToJsonElement(raw)
            val data = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            val all = fixtures.json.decodeFromJsonElement(ListSerializer(MerchantServiceItem.serializer()), data)
            // The services sample seeds FixtureServiceStore, and the returned list comes from
            // FixtureServiceStore.list(status), not from the sample directly.
            FixtureServiceStore.seedIfNeeded(all)
            return FixtureServiceStore.list(status)
        }
        // status defaults to "active". Passing null or a blank string sends no status filter in
        // live mode.
        val params = if (status.isNullOrBlank()) emptyMap() else mapOf("status" to status)
        val raw = client.getRaw("/api/v1/merchant-console/services/", query = params)
        return try {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ListSerializer(MerchantServiceItem.serializer())), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data ?: throw ApiException(400, env.message ?: "请求失败", raw)
        } catch (e: Throwable) {
            client.json.decodeFromString(ListSerializer(MerchantServiceItem.serializer()), raw)
        }
    }


    // In fixture mode the store is seeded from the services sample, then
    // FixtureServiceStore.create builds the new item from body.
    suspend fun createService(body: ServiceUpdateBody): MerchantServiceItem {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("services")
            val element = fixtures.json.parseToJsonElement(raw)
            // Fixture files may wrap the list in a {"data": [...]} object.
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixtureServiceStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantServiceItem.serializer()), items))
            return FixtureServiceStore.create(body)
        }
        val raw = client.postRaw(
            "/api/v1/merchant-console/services/",
            json.encodeToString(ServiceUpdateBody.serializer(), body),
            auth = true,
        )
        // The two onSuccess steps run in order. The first throws ApiException straight out of the
        // chain when success is false, because onSuccess does not catch. The second returns
        // non-null data from createService itself, which works because these calls are inline.
        // When the envelope decode fails, both steps are skipped and the bare decode runs.
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(MerchantServiceItem.serializer()), raw) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", raw) }
            .onSuccess { envelope -> if (envelope.data != null) return envelope.data }
        return client.json.decodeFromString(MerchantServiceItem.serializer(), raw)
    }

    // This follows the same seeding and decode sequence as createService, but sends PATCH to the
    // service's own path and uses FixtureServiceStore.update in fixture mode.
    suspend fun updateService(id: Int, body: ServiceUpdateBody): MerchantServiceItem {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("services")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixtureServiceStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantServiceItem.serializer()), items))
            return FixtureServiceStore.update(id, body)
        }
        val raw = client.patchRaw(
            "/api/v1/merchant-console/services/$id/",
            json.encodeToString(ServiceUpdateBody.serializer(), body),
            auth = true,
        )
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(MerchantServiceItem.serializer()), raw) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", raw) }
            .onSuccess { envelope -> if (envelope.data != null) return envelope.data }
        return client.json.decodeFromString(MerchantServiceItem.serializer(), raw)
    }

    // In fixture mode, seeding runs before delete here, as in the other service calls, whether or
    // not services() has run before.
    suspend fun deleteService(id: Int) {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("services")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixtureServiceStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantServiceItem.serializer()), items))
            FixtureServiceStore.delete(id)
            return
        }
        // Any value deleteRaw returns is not read, so failure shows up only as an exception from
        // that call.
        client.deleteRaw("/api/v1/merchant-console/services/$id/")
    }

    // Package calls mirror the service calls: seed FixturePackageStore from the packages sample,
    // then list, create, update or delete through it.
    suspend fun packages(status: String? = "active"): List<MerchantPackageItem> {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("packages")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixturePackageStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantPackageItem.serializer()), items))
            return FixturePackageStore.list(status)
        }
        // The buildMap form gives the same rule as services(): status is sent only when it is not
        // blank.
        val params = buildMap { if (!status.isNullOrBlank()) put("status", status) }
        val raw = client.getRaw("/api/v1/merchant-console/packages/", query = params)
        // This uses the same two-step onSuccess chain as createService: success false throws,
        // non-null data returns, and anything else reaches the bare list decode.
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(ListSerializer(MerchantPackageItem.serializer())), raw) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", raw) }
            .onSuccess { envelope -> if (envelope.data != null) return envelope.data }
        return client.json.decodeFromString(ListSerializer(MerchantPackageItem.serializer()), raw)
    }

    // In fixture mode the store is seeded first, then FixturePackageStore.create builds the item
    // from body. In live mode the body is POSTed to the packages path.
    suspend fun createPackage(body: PackageUpdateBody): MerchantPackageItem {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("packages")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixturePackageStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantPackageItem.serializer()), items))
            return FixturePackageStore.create(body)
        }
        val raw = client.postRaw(
            "/api/v1/merchant-console/packages/",
            json.encodeToString(PackageUpdateBody.serializer(), body),
            auth = true,
        )
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(MerchantPackageItem.serializer()), raw) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", raw) }
            .onSuccess { envelope -> if (envelope.data != null) return envelope.data }
        return client.json.decodeFromString(MerchantPackageItem.serializer(), raw)
    }

    // This sends PATCH to the package's own path. Fixture mode uses FixturePackageStore.update
    // after seeding.
    suspend fun updatePackage(id: Int, body: PackageUpdateBody): MerchantPackageItem {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("packages")
            val element = fixtures.json.parseToJsonElement(raw)
            val items = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixturePackageStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(ListSerializer(MerchantPackageItem.serializer()), items))
            return FixturePackageStore.update(id, body)
        }
        val raw = client.patchRaw(
            "/api/v1/merchant-console/packages/$id/",
            json.encodeToString(PackageUpdateBody.serializer(), body),
            auth = true,
        )
        runCatching { client.json.decodeFromString(ApiEnvelope.serializer(MerchantPackageItem.serializer()), raw) }
            .onSuccess { if (it.success == false) throw ApiException(400, it.message ?: "请求失败", raw) }
            .onSuccess { envelope -> if (envelope.data != null) return envelope.data }
        return client.json.decodeFromString(MerchantPackageItem.serializer(), raw)
    }

    // Fixture mode seeds and then deletes through FixturePackageStore. Live mode issues deleteRaw
    // and does not read its result.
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

    // Merchant console calls: each reads fixtures when they are enabled and otherwise
    // calls the remote API.
    suspend fun createBooking(body: BookingCreateBody): BookingCreateResponse {
        if (fixtures.enabled()) {
            // The fixture resource name is looked up through bookableResources(). With its default
            // activeOnly, that call returns only active resources, so an inactive or unknown
            // resource id gets the fixed hall name below.
            val resName = body.resourceId?.let { id ->
                bookableResources().resources.firstOrNull { it.id == id }?.name
            }
            // The fixture ids are random. orderId runs from 200 to 998 and the number suffix from
            // 1000 to 9998, because nextInt excludes its upper bound. timeRange is only the start
            // time followed by a dash.
            return BookingCreateResponse(
                orderId = Random.nextInt(200, 999),
                orderNumber = "MO-FIXTURE-${Random.nextInt(1000, 9999)}",
                resourceName = resName ?: "A宴会厅",
                timeRange = "${body.startTime}–",
            )
        }
        val payload = json.encodeToString(BookingCreateBody.serializer(), body)
        // postRaw is called here with only a path and a body.
        val raw = client.postRaw("/api/v1/merchant-console/bookings/create/", payload)
        // Any failure reading the envelope falls back to decoding the raw body directly.
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(BookingCreateResponse.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            // A null data decodes the body again as a bare response inside try. If that throws,
            // the catch retries the same bare decode, and that second exception is the one that
            // propagates.
            wrapped.data ?: client.json.decodeFromString(BookingCreateResponse.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(BookingCreateResponse.serializer(), raw)
        }
    }

    // Fixture mode returns the members sample, unwrapped from data when present.
    suspend fun members(): MembersPayload {
        if (fixtures.enabled()) {
            val text = fixtures.loadRaw("members")
            val root = fixtures.json.parseToJsonElement(text)
            val body = if (root is JsonObject && root.containsKey("data")) {
                root["data"]!!
            } else {
                root
            }
            return fixtures.json.decodeFromJsonElement(MembersPayload.serializer(), body)
        }
        val raw = client.getRaw("/api/v1/merchant-console/members/", query = emptyMap())
        return try {
            // The decode follows the same try and catch pattern as createBooking: envelope data
            // first, then the bare MembersPayload, with a second bare attempt in catch.
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(MembersPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(MembersPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(MembersPayload.serializer(), raw)
        }
    }

    suspend fun financeReport(
        period: String = "this_month",
        basis: String? = null,
        from: String? = null,
        to: String? = null,
    ): FinanceReportPayload {
        // Fixture mode returns the finance_report sample and ignores period, basis, from and to.
        if (fixtures.enabled()) {
            val text = fixtures.loadRaw("finance_report")
            val root = fixtures.json.parseToJsonElement(text)
            val body = if (root is JsonObject && root.containsKey("data")) {
                root["data"]!!
            } else {
                root
            }
            return fixtures.json.decodeFromJsonElement(FinanceReportPayload.serializer(), body)
        }
        // period is always sent. basis, from and to are trimmed first and dropped when nothing
        // remains. For example, basis " x " sends basis=x, and a value of only spaces sends
        // nothing.
        val query = buildMap {
            put("period", period)
            basis?.trim()?.takeIf { it.isNotBlank() }?.let { put("basis", it) }
            from?.trim()?.takeIf { it.isNotBlank() }?.let { put("from", it) }
            to?.trim()?.takeIf { it.isNotBlank() }?.let { put("to", it) }
        }
        val raw = client.getRaw("/api/v1/merchant-console/finance-reports/", query = query)
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(FinanceReportPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(FinanceReportPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(FinanceReportPayload.serializer(), raw)
        }
    }

    // The withdrawal summary comes from the finance_withdrawal sample in fixture mode and from the
    // withdrawal path otherwise. submitWithdrawal returns the same payload type.
    suspend fun withdrawalFinance(): FinanceWithdrawalPayload {
        if (fixtures.enabled()) {
            val text = fixtures.loadRaw("finance_withdrawal")
            val root = fixtures.json.parseToJsonElement(text)
            val body = if (root is JsonObject && root.containsKey("data")) {
                root["data"]!!
            } else {
                root
            }
            return fixtures.json.decodeFromJsonElement(FinanceWithdrawalPayload.serializer(), body)
        }
        val raw = client.getRaw("/api/v1/merchant-console/withdrawal/", query = emptyMap())
        // This uses the same try and catch fallback as members(): envelope data, or else the bare
        // FinanceWithdrawalPayload.
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(FinanceWithdrawalPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(FinanceWithdrawalPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(FinanceWithdrawalPayload.serializer(), raw)
        }
    }

    // Fixture mode returns a ShiftListPayload built only from its defaults. limit, 15 by default,
    // is sent as decimal text.
    suspend fun cashierShifts(limit: Int = 15): ShiftListPayload {
        if (fixtures.enabled()) return ShiftListPayload()
        val raw = client.getRaw(
            "/api/v1/merchant-console/cashier/shifts/",
            query = mapOf("limit" to limit.toString()),
        )
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(ShiftListPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(ShiftListPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(ShiftListPayload.serializer(), raw)
        }
    }

    // Fixture mode returns a default ShiftDetailPayload. Live mode reads the detail path for
    // shiftId with no query.
    suspend fun cashierShiftDetail(shiftId: Int): ShiftDetailPayload {
        if (fixtures.enabled()) return ShiftDetailPayload()
        val raw = client.getRaw("/api/v1/merchant-console/cashier/shifts/$shiftId/detail/", query = emptyMap())
        return try {
            val wrapped = client.json.decodeFromString(ApiEnvelope.serializer(ShiftDetailPayload.serializer()), raw)
            if (wrapped.success == false) throw ApiException(400, wrapped.message ?: "请求失败", raw)
            wrapped.data ?: client.json.decodeFromString(ShiftDetailPayload.serializer(), raw)
        } catch (_: Throwable) {
            client.json.decodeFromString(ShiftDetailPayload.serializer(), raw)
        }
    }

    // Merchant console API calls. Each call returns fixture data when fixtures are
    // enabled and otherwise reads the server response through the shared client.
    //
    // Responses are first decoded as an [ApiEnvelope]; when that fails, the envelope
    // reports no success or carries no data, the raw body is decoded as the bare payload.
    suspend fun cashierShiftReconciliation(shiftId: Int): ShiftReconciliationPayload {
        // Fixture mode returns a default payload. The live decode uses getOrNull, so any envelope
        // problem, including a success-false ApiException, ends in the bare decode.
        if (fixtures.enabled()) return ShiftReconciliationPayload()
        val raw = client.getRaw(
            "/api/v1/merchant-console/cashier/shift/$shiftId/reconciliation/",
            query = emptyMap(),
        )
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(ShiftReconciliationPayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(ShiftReconciliationPayload.serializer(), raw)
    }

    // Fixture mode returns an empty default queue. Live mode sends limit, 80 by default, as
    // decimal text.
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

    // jobId is trimmed before it goes into the path, so surrounding spaces cannot change the URL.
    // force travels in KitchenPrintQueueForceBody. The reply is not read, so success means only
    // that postRaw returned without throwing.
    suspend fun cancelKitchenPrintJob(jobId: String, force: Boolean = false) {
        if (fixtures.enabled()) return
        val body = json.encodeToString(
            KitchenPrintQueueForceBody.serializer(),
            KitchenPrintQueueForceBody(force),
        )
        client.postRaw("/api/v1/merchant-console/kitchen/print-queue/${jobId.trim()}/cancel/", body)
    }

    // This mirrors cancelKitchenPrintJob, but posts to the job's retry path with the same force
    // body.
    suspend fun retryKitchenPrintJob(jobId: String, force: Boolean = false) {
        if (fixtures.enabled()) return
        val body = json.encodeToString(
            KitchenPrintQueueForceBody.serializer(),
            KitchenPrintQueueForceBody(force),
        )
        client.postRaw("/api/v1/merchant-console/kitchen/print-queue/${jobId.trim()}/retry/", body)
    }

    // Fixture mode returns a default result. In live mode, getOrElse rethrows ApiException, so a
    // success-false reply reaches the caller. Other failures, and a null data, lead to the bare
    // decode.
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
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(KitchenPrintQueueCancelBatchResult.serializer(), raw)
    }

    // Here getOrNull catches every failure in the block, so a success-false ApiException also
    // leads to the bare KitchenPrintQueueRetryBatchResult decode.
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
        // The fixture record is built from a single true argument. That is the same slot
        // patchLoyaltyProgram fills from isEnabled.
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
            // The fixture echoes the requested isEnabled and treats null as true.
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

    // The returned list comes from payload.resolved(), which is defined on
    // LoyaltyTierAdminPayload. loyaltyTierConfigs reads the same tiers path but decodes
    // LoyaltyTiersListPayload. Fixture mode returns an empty list.
    suspend fun loyaltyTiersAdmin(): List<LoyaltyTierConfigRecord> {
        if (fixtures.enabled()) return emptyList()
        val raw = client.getRaw("/api/v1/merchant-console/loyalty/tiers/", query = emptyMap())
        // Any failure decoding the envelope (including success == false) falls back to the bare payload
        val payload = runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyTierAdminPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyTierAdminPayload.serializer(), raw)
        return payload.resolved()
    }

    suspend fun createLoyaltyTier(body: LoyaltyTierUpsertBody): LoyaltyTierConfigRecord {
        // The fixture tier always gets id 1 and echoes name and nameZh from the body. Live mode
        // POSTs the encoded body to the tiers collection.
        if (fixtures.enabled()) return LoyaltyTierConfigRecord(id = 1, name = body.name, nameZh = body.nameZh)
        val jsonBody = json.encodeToString(LoyaltyTierUpsertBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/loyalty/tiers/", jsonBody, true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyTierConfigRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyTierConfigRecord.serializer(), raw)
    }

    suspend fun patchLoyaltyTier(id: Int, body: LoyaltyTierUpsertBody): LoyaltyTierConfigRecord {
        // The fixture echoes the requested id with the body's names. Live mode PATCHes the tier's
        // own path.
        if (fixtures.enabled()) return LoyaltyTierConfigRecord(id = id, name = body.name, nameZh = body.nameZh)
        val jsonBody = json.encodeToString(LoyaltyTierUpsertBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/loyalty/tiers/$id/", jsonBody, true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyTierConfigRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyTierConfigRecord.serializer(), raw)
    }

    // Fixture mode returns an empty list. Live mode decodes LoyaltyCouponsPayload and returns its
    // resolved() list.
    suspend fun loyaltyCoupons(): List<LoyaltyCouponRecord> {
        if (fixtures.enabled()) return emptyList()
        val raw = client.getRaw("/api/v1/merchant-console/loyalty/coupons/", query = emptyMap())
        val payload = runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCouponsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCouponsPayload.serializer(), raw)
        return payload.resolved()
    }

    suspend fun createLoyaltyCoupon(body: LoyaltyCouponUpsertBody): LoyaltyCouponRecord {
        // The fixture coupon always has id 1 and echoes name and nameZh.
        if (fixtures.enabled()) return LoyaltyCouponRecord(id = 1, name = body.name, nameZh = body.nameZh)
        val jsonBody = json.encodeToString(LoyaltyCouponUpsertBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/loyalty/coupons/", jsonBody, true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCouponRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCouponRecord.serializer(), raw)
    }

    suspend fun patchLoyaltyCoupon(id: Int, body: LoyaltyCouponUpsertBody): LoyaltyCouponRecord {
        // The fixture coupon keeps the requested id. Live mode PATCHes the coupon path with the
        // encoded upsert body.
        if (fixtures.enabled()) return LoyaltyCouponRecord(id = id, name = body.name, nameZh = body.nameZh)
        val jsonBody = json.encodeToString(LoyaltyCouponUpsertBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/loyalty/coupons/$id/", jsonBody, true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCouponRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCouponRecord.serializer(), raw)
    }

    // role is always sent, even when blank. Fixture mode returns an empty default payload.
    suspend fun storeDevices(role: String): StoreDevicesPayload {
        if (fixtures.enabled()) return StoreDevicesPayload()
        val query = mapOf("role" to role)
        val raw = client.getRaw("/api/v1/merchant-console/store-devices/", query = query)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(StoreDevicesPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(StoreDevicesPayload.serializer(), raw)
    }

    // The fixture reports a trial subscription with access active and a fixed billing hint.
    suspend fun hardwareSubscription(): HardwareSubscriptionPayload {
        if (fixtures.enabled()) {
            return HardwareSubscriptionPayload(status = "trial", accessActive = true, billingHint = "Fixtures：试用中")
        }
        val raw = client.getRaw("/api/v1/merchant-console/hardware-subscription/", query = emptyMap())
        // The response is either wrapped in an ApiEnvelope or is the bare payload.
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(HardwareSubscriptionPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(HardwareSubscriptionPayload.serializer(), raw)
    }

    suspend fun memberPreferences(): MerchantPreferencesPayload {
        if (fixtures.enabled()) {
            // The six fixture booleans are passed by position to MerchantNotificationPreferences.
            // synced is true.
            return MerchantPreferencesPayload(
                notifications = MerchantNotificationPreferences(true, true, true, false, true, true),
                synced = true,
            )
        }
        val raw = client.getRaw("/api/v1/merchant-console/me/preferences/", query = emptyMap())
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantPreferencesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantPreferencesPayload.serializer(), raw)
    }

    // The fixture echoes the requested notifications and marks the payload synced. In live mode,
    // encodeToString(body) picks its serializer from the static type of body.
    suspend fun updateMemberPreferences(body: MerchantPreferencesPatchBody): MerchantPreferencesPayload {
        if (fixtures.enabled()) {
            return MerchantPreferencesPayload(notifications = body.notifications, synced = true)
        }
        val raw = client.patchRaw("/api/v1/merchant-console/me/preferences/", json.encodeToString(body), true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantPreferencesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantPreferencesPayload.serializer(), raw)
    }

    suspend fun registerPushDevice(body: PushDeviceRegisterBody): PushDeviceRegisterResponse {
        if (fixtures.enabled()) {
            // Fixture mode returns a registration with device and merchant ids of 1. Live mode
            // posts under the auth path, not under merchant-console.
            return PushDeviceRegisterResponse(registered = true, deviceId = 1, merchantId = 1)
        }
        val raw = client.postRaw("/api/v1/auth/device/register/", json.encodeToString(body), true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(PushDeviceRegisterResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(PushDeviceRegisterResponse.serializer(), raw)
    }

    // The token is sent as a JSON body on the DELETE call through deleteRaw's second argument.
    // Fixture mode does nothing.
    suspend fun unregisterPushDevice(deviceToken: String) {
        if (fixtures.enabled()) return
        client.deleteRaw("/api/v1/auth/device/register/", json.encodeToString(PushDeviceUnregisterBody(deviceToken)))
    }

    suspend fun menuCatalog(admin: Boolean = true): MenuCatalogPayload {
        if (fixtures.enabled()) {
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("menu"))
            // Fixture files may hold the payload directly or under a "data" key.
            val payloadElement: JsonElement =
                if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            // The fixture catalog is whatever FixtureMenuStore.seedIfNeeded returns for the
            // decoded sample, so the result comes from the store's answer rather than from the
            // file alone.
            return FixtureMenuStore.seedIfNeeded(
                fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), payloadElement)
            )
        }
        // admin adds scope=admin. When admin is false, no query is sent.
        val query = if (admin) mapOf("scope" to "admin") else emptyMap()
        val raw = client.getRaw("/api/v1/merchant-console/menu/", query = query)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuCatalogPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MenuCatalogPayload.serializer(), raw)
    }

    suspend fun createMenuItem(body: MenuItemCreateBody): MenuItemRecord {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("menu"))
            // Fixture files may wrap the catalog in a "data" envelope
            val catalog = if (root is JsonObject && root.containsKey("data")) root.getValue("data") else root
            // The menu store is seeded from the menu sample before createItem, the same order
            // every menu write uses in fixture mode.
            FixtureMenuStore.seedIfNeeded(
                fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), catalog),
            )
            return FixtureMenuStore.createItem(body)
        }
        val requestBody = json.encodeToString(MenuItemCreateBody.serializer(), body)
        // firstRaw is set only once postRaw has succeeded. It lets the outer getOrElse tell a
        // network failure apart from a decode failure. In a network failure firstRaw is still null
        // and the original error is rethrown. In a decode failure a body exists and is read again
        // as MenuCreateResponse.
        var firstRaw: String? = null
        return runCatching {
            // postRaw sits inside the outer runCatching, so its exceptions are also caught there
            // and reach the getOrElse below.
            val raw = client.postRaw("/api/v1/merchant-console/menu/", requestBody, true)
            firstRaw = raw
            // Enveloped data is preferred; otherwise the body itself is decoded
            runCatching {
                val envelope = client.json.decodeFromString(
                    ApiEnvelope.serializer(MenuItemRecord.serializer()),
                    raw,
                )
                if (envelope.success == false) {
                    throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
                }
                envelope.data
            }.getOrNull() ?: client.json.decodeFromString(MenuItemRecord.serializer(), raw)
        }.getOrElse {
            // The response may hold only the new id, so the record is built from the request
            val raw = firstRaw ?: throw it
            // This is the second attempt: the same body is read as MenuCreateResponse, envelope
            // first. An exception here propagates out of getOrElse.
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
            // id becomes 0 when the reply has none. isActive is true unless the request explicitly
            // said false, so a null isActive counts as active.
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
            // The fixture update goes through FixtureMenuStore.updateItem after seeding. Live mode
            // PATCHes items/{id}.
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

    // Fixture mode seeds the store and then deletes the item. Live mode sends DELETE and ignores
    // any result.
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
        // kind defaults to "combo" when the caller leaves it null. Combos, modifier groups and
        // templates share the menu create path with items and categories, and each sets its own
        // kind default before sending.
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
        // kind is set to null before encoding, so an update never sends the combo kind value. The
        // PATCH targets combos/{id}.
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

    // Fixture mode seeds the store, then deletes the combo through FixtureMenuStore.deleteCombo.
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


    // 商户台 API 封装.
    //
    // 路径前缀: /api/v1/merchant-console/.
    //
    // 响应先按 ApiEnvelope 解析, 失败或 data 为空时按裸 JSON 解析.
    suspend fun createMenuCategory(body: MenuCategoryCreateBody): MenuCategoryItem {
        // Fixture mode seeds the menu store and creates the category there.
        if (fixtures.enabled()) {
            val menuRaw = fixtures.loadRaw("menu")
            val element = fixtures.json.parseToJsonElement(menuRaw)
            val menuData: JsonElement = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixtureMenuStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), menuData))
            return FixtureMenuStore.createCategory(body)
        }
        val raw = client.postRaw("/api/v1/merchant-console/menu/", json.encodeToString(MenuCategoryCreateBody.serializer(), body), auth = true)
        // The reply is read as MenuCreateResponse, and the category is rebuilt from the request.
        // For example, a reply carrying id 7 yields a category with id 7 and the body's name,
        // nameUg and sortOrder. A missing id becomes 0.
        val created = runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuCreateResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuCreateResponse.serializer(), raw)
        return MenuCategoryItem(id = created.id ?: 0, name = body.name, nameUg = body.nameUg, sortOrder = body.sortOrder)
    }

    // Fixture mode uses FixtureMenuStore.updateCategory after seeding. Live mode decodes the
    // server's MenuCategoryItem, envelope first.
    suspend fun updateMenuCategory(id: Int, body: MenuCategoryPatchBody): MenuCategoryItem {
        if (fixtures.enabled()) {
            val menuRaw = fixtures.loadRaw("menu")
            val element = fixtures.json.parseToJsonElement(menuRaw)
            val menuData: JsonElement = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            FixtureMenuStore.seedIfNeeded(fixtures.json.decodeFromJsonElement(MenuCatalogPayload.serializer(), menuData))
            return FixtureMenuStore.updateCategory(id, body)
        }
        val raw = client.patchRaw("/api/v1/merchant-console/menu/categories/$id/", json.encodeToString(MenuCategoryPatchBody.serializer(), body), auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuCategoryItem.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuCategoryItem.serializer(), raw)
    }

    // Fixture mode seeds the store and deletes the category. Live mode sends DELETE to
    // categories/{id}.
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

    suspend fun createMenuModifierGroup(body: MenuModifierGroupUpsertBody): MenuModifierGroupRecord {
        // Modifier groups and templates have no fixture branch, so they go to the network even in
        // fixture mode. kind defaults to "modifier_group".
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
        // kind is cleared before the PATCH, as it is for combos.
        val payload = body.copy(kind = null)
        val raw = client.patchRaw("/api/v1/merchant-console/menu/modifier-groups/$id/", json.encodeToString(MenuModifierGroupUpsertBody.serializer(), payload), auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuModifierGroupRecord.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuModifierGroupRecord.serializer(), raw)
    }

    // This sends a plain DELETE with no fixture branch and ignores any result.
    suspend fun deleteMenuModifierGroup(id: Int) {
        client.deleteRaw("/api/v1/merchant-console/menu/modifier-groups/$id/")
    }

    suspend fun createMenuTemplate(body: MenuTemplateUpsertBody): MenuTemplateRecord {
        // Templates POST to the shared menu path with kind defaulting to "template".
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
        // kind is cleared so the template PATCH carries only the editable fields of
        // MenuTemplateUpsertBody.
        val payload = body.copy(kind = null)
        val raw = client.patchRaw("/api/v1/merchant-console/menu/templates/$id/", json.encodeToString(MenuTemplateUpsertBody.serializer(), payload), auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MenuTemplateRecord.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull()
            ?: client.json.decodeFromString(MenuTemplateRecord.serializer(), raw)
    }


    // This sends a plain DELETE with no fixture branch.
    suspend fun deleteMenuTemplate(id: Int) {
        client.deleteRaw("/api/v1/merchant-console/menu/templates/$id/")
    }

    suspend fun listMenuDishLibraryCuisines(): List<CuisineLibraryRecord> {
        val rawBody = client.getRaw("/api/v1/merchant-console/menu/dish-library/cuisines/", query = emptyMap())
        // Responses come either wrapped in an envelope or as the bare payload.
        val envelope =
            runCatching {
                // This runCatching only decodes. The success check runs outside it, so success
                // false always becomes an ApiException and is never swallowed.
                client.json.decodeFromString(ApiEnvelope.serializer(CuisineLibraryListPayload.serializer()), rawBody)
            }.getOrNull()
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        // A null envelope or a null data falls to the bare decode. Both paths return resolved()
        // from the cuisine list payload.
        envelope?.data?.let { return it.resolved() }
        return client.json.decodeFromString(CuisineLibraryListPayload.serializer(), rawBody).resolved()
    }

    suspend fun listMenuDishLibraryDishes(cuisineCode: String? = null): List<CuisineDishTemplateRecord> {
        // The cuisine filter is sent only when cuisineCode is not blank, and it is sent untrimmed.
        val query =
            if (cuisineCode.isNullOrBlank()) {
                emptyMap()
            } else {
                mapOf("cuisine" to cuisineCode)
            }
        val rawBody =
            client.getRaw("/api/v1/merchant-console/menu/dish-library/dishes/", query = query)
        val envelope =
            runCatching {
                client.json.decodeFromString(
                    ApiEnvelope.serializer(CuisineDishTemplateListPayload.serializer()),
                    rawBody,
                )
            }.getOrNull()
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        envelope?.data?.let { return it.resolved() }
        return client.json.decodeFromString(CuisineDishTemplateListPayload.serializer(), rawBody).resolved()
    }

    suspend fun importMenuItemsFromLibrary(body: MenuItemsFromLibraryBody): MenuItemsFromLibraryResult {
        // The body is encoded with the reified overload. The decode follows the dish-library
        // pattern: an envelope decode failure gives null, while success false always throws.
        val rawBody =
            client.postRaw(
                "/api/v1/merchant-console/menu/items/from-library/",
                json.encodeToString(body),
                true,
            )
        val envelope =
            runCatching {
                client.json.decodeFromString(ApiEnvelope.serializer(MenuItemsFromLibraryResult.serializer()), rawBody)
            }.getOrNull()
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
        if (fixtures.enabled()) return KitchenTicketsPayload()
        // limit is always sent. status and station are trimmed and sent only when not blank.
        // Fixture mode returns an empty default payload.
        val q = buildMap {
            put("limit", limit.toString())
            if (!status.isNullOrBlank()) put("status", status.trim())
            if (!station.isNullOrBlank()) put("station", station.trim())
        }
        val rawBody = client.getRaw("/api/v1/merchant-console/kitchen/tickets/", query = q)
        val envelope = runCatching {
            client.json.decodeFromString(ApiEnvelope.serializer(KitchenTicketsPayload.serializer()), rawBody)
        }.getOrNull()
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        envelope?.data?.let { return it }
        return client.json.decodeFromString(KitchenTicketsPayload.serializer(), rawBody)
    }

    // The action string travels in KitchenTicketActionBody, and the reply is not read. Fixture
    // mode does nothing.
    suspend fun patchKitchenTicket(id: Int, action: String) {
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
        if (fixtures.enabled()) return KitchenBulkServeResult(0)
        // status and station go into the request body exactly as given, nulls included, rather
        // than into the query as in kitchenTickets. Fixture mode reports a count of 0.
        val rawBody =
            client.postRaw(
                "/api/v1/merchant-console/kitchen/tickets/bulk-serve/",
                json.encodeToString(KitchenBulkServeBody(status, station)),
                true,
            )
        val envelope = runCatching {
            client.json.decodeFromString(ApiEnvelope.serializer(KitchenBulkServeResult.serializer()), rawBody)
        }.getOrNull()
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        envelope?.data?.let { return it }
        return client.json.decodeFromString(KitchenBulkServeResult.serializer(), rawBody)
    }

    suspend fun inventorySettings(): InventorySettingsPayload {
        // The two fixture booleans are passed by position to InventorySettingsPayload.
        if (fixtures.enabled()) return InventorySettingsPayload(false, true)
        val rawBody =
            client.getRaw("/api/v1/merchant-console/dining/inventory/settings/", query = emptyMap())
        val envelope =
            runCatching {
                client.json.decodeFromString(ApiEnvelope.serializer(InventorySettingsPayload.serializer()), rawBody)
            }.getOrNull()
        if (envelope?.success == false) {
            throw ApiException(400, envelope.message ?: "请求失败", rawBody)
        }
        envelope?.data?.let { return it }
        return client.json.decodeFromString(InventorySettingsPayload.serializer(), rawBody)
    }

    // Calls that read and change dining inventory settings, ingredients, and the bill of
    // materials for menu items. Some calls return fixture data when fixtures are enabled;
    // otherwise each sends a request and decodes the enveloped response, falling back to
    // decoding the plain payload when no envelope data is found.
    suspend fun patchInventorySettings(deductOnServe: Boolean): InventorySettingsPayload {
        if (fixtures.enabled()) {
            // The fixture echoes the requested flag.
            return InventorySettingsPayload(
                deductOnServe = deductOnServe,
            )
        }
        // Only deductOnServe is sent. The decode below rethrows ApiException through getOrElse, so
        // a success-false reply reaches the caller.
        val payload = InventorySettingsPatchBody(deductOnServe = deductOnServe)
        val body = json.encodeToString(InventorySettingsPatchBody.serializer(), payload)
        val raw = client.patchRaw("/api/v1/merchant-console/dining/inventory/settings/", body = body, auth = true)
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(InventorySettingsPayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(InventorySettingsPayload.serializer(), raw)
    }

    suspend fun listIngredients(activeOnly: Boolean = true): List<IngredientRecord> {
        if (fixtures.enabled()) return emptyList()
        // activeOnly sends active=1. Otherwise no filter is sent. Only the ingredients list is
        // returned.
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
        // Ingredient writes have no fixture branch and always reach the server.
        val payload = json.encodeToString(IngredientUpsertBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/dining/inventory/ingredients/", body = payload, auth = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(IngredientRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(IngredientRecord.serializer(), raw)
    }

    suspend fun updateIngredient(id: Int, body: IngredientUpsertBody): IngredientRecord {
        val payload = json.encodeToString(IngredientUpsertBody.serializer(), body)
        // This uses the same PATCH path as adjustIngredientStock, but sends the full
        // IngredientUpsertBody.
        val raw = client.patchRaw("/api/v1/merchant-console/dining/inventory/ingredients/$id/", body = payload, auth = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(IngredientRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(IngredientRecord.serializer(), raw)
    }

    suspend fun adjustIngredientStock(id: Int, qtyDelta: String, notes: String? = null): IngredientRecord {
        // qtyDelta is passed as a string, untouched. notes is trimmed and dropped when blank, so "
        // " sends no note text.
        val body = IngredientStockAdjustBody(qtyDelta = qtyDelta, notes = notes?.trim()?.takeIf { it.isNotBlank() })
        val payload = json.encodeToString(IngredientStockAdjustBody.serializer(), body)
        val raw = client.patchRaw("/api/v1/merchant-console/dining/inventory/ingredients/$id/", body = payload, auth = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(IngredientRecord.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(IngredientRecord.serializer(), raw)
    }

    // This sends a plain DELETE with no fixture branch.
    suspend fun deleteIngredient(id: Int) {
        client.deleteRaw("/api/v1/merchant-console/dining/inventory/ingredients/$id/")
    }

    suspend fun menuItemBom(itemId: Int): MenuItemBOMPayload {
        // The fixture returns a payload holding only menuItemId. The live decode rethrows
        // ApiException.
        if (fixtures.enabled()) return MenuItemBOMPayload(menuItemId = itemId)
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
        // This is the only PUT in the class. The body replaces the item's whole bill of materials
        // rather than patching it.
        val raw = client.putRaw("/api/v1/merchant-console/dining/inventory/items/$itemId/bom/", body = payload, auth = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(MenuItemBOMPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrElse { if (it is ApiException) throw it else null }
            ?: client.json.decodeFromString(MenuItemBOMPayload.serializer(), raw)
    }


    // Merchant console API. Each call uses fixtures when they are enabled and
    // otherwise decodes the server envelope, falling back to the bare payload.
    suspend fun kitchenPrintSchemes(): List<KitchenPrintSchemeRecord> {
        if (fixtures.enabled()) return emptyList()
        val path = "/api/v1/merchant-console/kitchen/print-schemes/"
        val raw = client.getRaw(path, query = emptyMap())
        val unwrapped = runCatching {
            // The reified decodeFromString picks its serializer from the type argument, in place
            // of the explicit serializer() calls used elsewhere.
            val envelope = client.json.decodeFromString<ApiEnvelope<KitchenPrintSchemesPayload>>(raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString<KitchenPrintSchemesPayload>(raw)
        return unwrapped.resolved()
    }

    suspend fun loyaltyTierConfigs(): List<LoyaltyTierConfigRecord> {
        if (fixtures.enabled()) return emptyList()
        // This is the same tiers path as loyaltyTiersAdmin, decoded as LoyaltyTiersListPayload and
        // flattened with resolved().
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
        // Fixture mode reports every requested item as updated. Live mode returns updated, or 0
        // when the reply omits it.
        if (fixtures.enabled()) return body.itemIds.size
        val path = "/api/v1/merchant-console/menu/items/batch-schemes/"
        val payload = json.encodeToString(MenuItemBatchSchemesBody.serializer(), body)
        val raw = client.postRaw(path, payload, auth = true)
        val unwrapped = runCatching {
            val envelope = client.json.decodeFromString<ApiEnvelope<MenuItemBatchSchemesResult>>(raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString<MenuItemBatchSchemesResult>(raw)
        return unwrapped.updated ?: 0
    }

    suspend fun uploadProfileMedia(
        bytes: ByteArray,
        fileName: String,
        mimeType: String = "image/jpeg",
        category: String = "cover",
        noSave: Boolean = true,
    ): MediaUploadResponse {
        // The fixture returns a single uploaded item named after fileName and sends nothing.
        if (fixtures.enabled()) {
            return MediaUploadResponse(
                uploaded = listOf(
                    MediaUploadItem(
                        url = "https://static.app.example/fixtures/$fileName",
                        name = fileName,
                    ),
                ),
            )
        }
        val path = "/api/v1/merchant-console/profile/media/upload/"
        // category is always sent as a form field. no_save=1 is added only when noSave is true.
        // The file goes under the field name "files".
        val fields = buildMap {
            put("category", category)
            if (noSave) put("no_save", "1")
        }
        val raw = client.postMultipart(path, bytes, fileName, mimeType, formFields = fields, fieldName = "files")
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
            // The safe-call chain is the same unwrap the other fixtures do with containsKey,
            // written as an expression.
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
            // In fixture mode, page and pageSize are ignored and only search filters. displayName
            // and memberCode match ignoring case, while phone needs an exact substring. For
            // example, " m-f1 " is trimmed and matches a memberCode of M-F123.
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
        // page and page_size are always sent. search is trimmed and sent only when not blank.
        val query = buildMap {
            put("page", page.toString())
            put("page_size", pageSize.toString())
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


    // Every call serves fixture data when fixtures are enabled and never reaches the network;
    // otherwise it calls the merchant console endpoints.
    // /api/v1/merchant-console/loyalty/customers/
    suspend fun createLoyaltyCustomer(body: LoyaltyCustomerCreateBody): LoyaltyCustomer {
        // The fixture id runs from 900 to 999 inclusive, since IntRange.random includes both ends.
        // A null name becomes an empty name, and displayName falls back to the phone when the name
        // is null or blank.
        if (fixtures.enabled()) {
            return LoyaltyCustomer(
                id = (900..999).random(),
                name = body.name ?: "",
                phone = body.phone,
                displayName = body.name?.takeIf { it.isNotBlank() } ?: body.phone,
                memberCode = "M-F${(100..999).random()}",
                status = "active",
                notes = body.notes
            )
        }
        val encoded = json.encodeToString(LoyaltyCustomerCreateBody.serializer(), body)
        val raw = client.postRaw("/api/v1/merchant-console/loyalty/customers/", encoded, auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCustomer.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCustomer.serializer(), raw)
    }

    // /api/v1/merchant-console/loyalty/customers/{id}/adjust/
    suspend fun adjustLoyaltyPoints(customerId: Int, body: LoyaltyAdjustBody): LoyaltyCustomer {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("loyalty_customers")).let {
                if (it is kotlinx.serialization.json.JsonObject && it.containsKey("data")) it.getValue("data") else it
            }
            val customers = fixtures.json.decodeFromJsonElement(LoyaltyCustomersPayload.serializer(), root).items
            // error() throws IllegalStateException when the customer id is not in the sample.
            val base = customers.firstOrNull { it.id == customerId }
                ?: error("会员不存在")
            // The fixture balance cannot go below zero. For example, a balance of 50 adjusted by
            // -80 gives 50 - 80 = -30, which is raised to 0.
            return base.copy(
                account = base.account.copy(
                    pointsBalance = (base.account.pointsBalance + body.points).coerceAtLeast(0)
                )
            )
        }
        val encoded = json.encodeToString(LoyaltyAdjustBody.serializer(), body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/loyalty/customers/$customerId/adjust/",
            encoded,
            auth = true
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCustomer.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCustomer.serializer(), raw)
    }

    // /api/v1/merchant-console/loyalty/customers/{id}/recharge/
    suspend fun rechargeLoyalty(customerId: Int, body: LoyaltyRechargeBody): LoyaltyCustomer {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("loyalty_customers")).let {
                if (it is kotlinx.serialization.json.JsonObject && it.containsKey("data")) it.getValue("data") else it
            }
            val customers = fixtures.json.decodeFromJsonElement(LoyaltyCustomersPayload.serializer(), root).items
            val base = customers.firstOrNull { it.id == customerId }
                ?: error("会员不存在")
            // A null gift counts as 0.0. For example, payAmount 100 and giftAmount 20 raise
            // storedBalance by 120 and giftedBalance by 20.
            val gift = body.giftAmount ?: 0.0
            return base.copy(
                account = base.account.copy(
                    storedBalance = base.account.storedBalance + body.payAmount + gift,
                    giftedBalance = base.account.giftedBalance + gift
                )
            )
        }
        val encoded = json.encodeToString(LoyaltyRechargeBody.serializer(), body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/loyalty/customers/$customerId/recharge/",
            encoded,
            auth = true
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(LoyaltyCustomer.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(LoyaltyCustomer.serializer(), raw)
    }

    // /api/v1/merchant-console/profile/
    suspend fun merchantProfile(): MerchantProfile {
        // Fixture mode returns the merchant_profile sample, unwrapped from data when present.
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("merchant_profile")).let {
                if (it is JsonObject && it.containsKey("data")) it.getValue("data") else it
            }
            return fixtures.json.decodeFromJsonElement(MerchantProfile.serializer(), root)
        }
        // The profile read sends no query parameters and does not pass auth = true,
        // unlike the writes.
        val raw = client.getRaw("/api/v1/merchant-console/profile/", query = emptyMap())
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantProfile.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantProfile.serializer(), raw)
    }

    // /api/v1/merchant-console/profile/
    suspend fun updateMerchantProfile(body: MerchantProfilePatchBody): MerchantProfile {
        if (fixtures.enabled()) {
            val root = fixtures.json.parseToJsonElement(fixtures.loadRaw("merchant_profile")).let {
                if (it is JsonObject && it.containsKey("data")) it.getValue("data") else it
            }
            val base = fixtures.json.decodeFromJsonElement(MerchantProfile.serializer(), root)
            // Only non-null patch fields replace sample values, so a fixture update cannot clear a
            // field back to null.
            return base.copy(
                displayName = body.displayName ?: base.displayName,
                displayNameZh = body.displayNameZh ?: base.displayNameZh,
                contactPhone = body.contactPhone ?: base.contactPhone,
                contactEmail = body.contactEmail ?: base.contactEmail,
                businessAddress = body.businessAddress ?: base.businessAddress,
                descriptionZh = body.descriptionZh ?: base.descriptionZh,
                coverImage = body.coverImage ?: base.coverImage,
                icon = body.icon ?: base.icon,
                gallery = body.gallery ?: base.gallery,
                videoUrl = body.videoUrl ?: base.videoUrl
            )
        }
        val encoded = json.encodeToString(MerchantProfilePatchBody.serializer(), body)
        // The live PATCH returns the server's profile, envelope first.
        val raw = client.patchRaw("/api/v1/merchant-console/profile/", encoded, auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantProfile.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantProfile.serializer(), raw)
    }


    // Merchant console calls for reviews, member invites and loyalty customers,
    // each reading either fixture data or the live API and unwrapping the response
    // envelope.
    suspend fun reviews(limit: Int): ReviewsPayload {
        if (fixtures.enabled()) {
            val el = fixtures.json.parseToJsonElement(fixtures.loadRaw("reviews"))
            val obj = if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
            return fixtures.json.decodeFromJsonElement(ReviewsPayload.serializer(), obj)
        }
        val raw = client.getRaw(
            "/api/v1/merchant-console/reviews/",
            query = mapOf("limit" to limit.toString()),
        )
        // onFailure rethrows ApiException before getOrNull. A success-false reply therefore
        // reaches the caller here, while other failures give null and the bare decode.
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ReviewsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(ReviewsPayload.serializer(), raw)
    }

    suspend fun replyReview(id: Int, body: ReviewReplyBody): ReviewItem {
        if (fixtures.enabled()) {
            val el = fixtures.json.parseToJsonElement(fixtures.loadRaw("reviews"))
            val obj = if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
            val payload = fixtures.json.decodeFromJsonElement(ReviewsPayload.serializer(), obj)
            // In fixture mode an unknown review id throws IllegalStateException. A found review
            // gets only merchantReply replaced.
            val found = payload.items.find { it.id == id } ?: error("评价不存在")
            return found.copy(merchantReply = body.reply)
        }
        val raw = client.postRaw(
            "/api/v1/merchant-console/reviews/$id/reply/",
            body = json.encodeToString(ReviewReplyBody.serializer(), body),
            auth = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(ReviewItem.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(ReviewItem.serializer(), raw)
    }

    // Fixture mode returns the invites sample. Live mode decodes with the same onFailure and
    // getOrNull chain as reviews().
    suspend fun memberInvites(): InvitesPayload {
        if (fixtures.enabled()) {
            val el = fixtures.json.parseToJsonElement(fixtures.loadRaw("invites"))
            val obj = if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
            return fixtures.json.decodeFromJsonElement(InvitesPayload.serializer(), obj)
        }
        val raw = client.getRaw("/api/v1/merchant-console/members/invites/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(InvitesPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(InvitesPayload.serializer(), raw)
    }

    suspend fun createInvite(body: InviteCreateBody): InviteItem {
        if (fixtures.enabled()) {
            // The fixture code is "INV" plus a number from 100000 to 999999, so the code always
            // has six digits. roleLabel distinguishes only "owner" from every other role.
            return InviteItem(
                id = (1000..1999).random(),
                code = "INV" + (100000..999999).random(),
                role = body.role,
                roleLabel = if (body.role == "owner") "店主" else "员工",
                expiresAt = "72h",
                maxUses = body.maxUses,
                useCount = 0,
                status = "active",
                statusLabel = "有效",
            )
        }
        val raw = client.postRaw(
            "/api/v1/merchant-console/members/invites/",
            body = json.encodeToString(InviteCreateBody.serializer(), body),
            auth = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(InviteItem.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(InviteItem.serializer(), raw)
    }

    suspend fun acceptInvite(code: String, displayName: String? = null): AcceptInviteResponse {
        if (fixtures.enabled()) {
            return AcceptInviteResponse(merchantId = 1, merchantName = "测试店")
        }
        val raw = client.postRaw(
            "/api/v1/merchant-console/members/invites/accept/",
            body = json.encodeToString(
                AcceptInviteBody.serializer(),
                AcceptInviteBody(
                    code = code.uppercase(),
                    displayName = displayName?.trim()?.takeIf(String::isNotBlank),
                ),
            ),
            auth = true,
        )
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(AcceptInviteResponse.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull() ?: client.json.decodeFromString(AcceptInviteResponse.serializer(), raw)
    }

    suspend fun loyaltyCustomerDetail(customerId: Int): LoyaltyCustomer {
        if (fixtures.enabled()) {
            val el = fixtures.json.parseToJsonElement(fixtures.loadRaw("loyalty_customers"))
            val obj = if (el is JsonObject && el.containsKey("data")) el["data"]!! else el
            val payload = fixtures.json.decodeFromJsonElement(LoyaltyCustomersPayload.serializer(), obj)
            // In fixture mode an unknown id falls back to the first sample customer. first()
            // throws NoSuchElementException when the sample holds none.
            return payload.items.find { it.id == customerId } ?: payload.items.first()
        }
        val raw = client.getRaw(
            "/api/v1/merchant-console/loyalty/customers/$customerId/",
            query = emptyMap(),
        )
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(LoyaltyCustomerDetailPayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.onFailure { if (it is ApiException) throw it }
            .getOrNull()?.customer
            ?: client.json.decodeFromString(LoyaltyCustomerDetailPayload.serializer(), raw).customer
    }


    suspend fun revokeInvite(id: Int) {
        // The revoke sends an empty JSON body and does not read the reply.
        if (fixtures.enabled()) return
        client.postRaw(
            path = "/api/v1/merchant-console/members/invites/$id/revoke/",
            body = "{}",
        )
    }

    suspend fun auditLogs(limit: Int = 50, offset: Int = 0): AuditLogsPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("audit_logs")
            val fragment = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (fragment is JsonObject && fragment.containsKey("data")) fragment["data"]!! else fragment
            return fixtures.json.decodeFromJsonElement(AuditLogsPayload.serializer(), payloadElement)
        }
        // limit and offset are always sent, built with string templates.
        val raw = client.getRaw(
            path = "/api/v1/merchant-console/audit-logs/",
            query = mapOf("limit" to "$limit", "offset" to "$offset"),
        )
        // Try the enveloped form first; any failure falls back to decoding the bare payload.
        runCatching {
            // There is no onFailure here, so every failure inside the block, including success
            // false, ends in the bare decode after it.
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(AuditLogsPayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(AuditLogsPayload.serializer(), raw)
    }

    suspend fun operatingProfile(): OperatingProfilePayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("operating_profile")
            val fragment = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (fragment is JsonObject && fragment.containsKey("data")) fragment["data"]!! else fragment
            return fixtures.json.decodeFromJsonElement(OperatingProfilePayload.serializer(), payloadElement)
        }
        val raw = client.getRaw(path = "/api/v1/merchant-console/me/operating-profile/", query = emptyMap())
        // Only non-null envelope data returns early. Anything else, a success-false reply
        // included, leads to the bare OperatingProfilePayload decode.
        runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(OperatingProfilePayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(OperatingProfilePayload.serializer(), raw)
    }

    suspend fun updateOperatingProfile(body: OperatingProfilePatchBody): OperatingProfilePayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("operating_profile")
            val fragment = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (fragment is JsonObject && fragment.containsKey("data")) fragment["data"]!! else fragment
            val existing = fixtures.json.decodeFromJsonElement(OperatingProfilePayload.serializer(), payloadElement)
            // The fixture merge keeps sample values wherever the patch leaves a field null.
            return existing.copy(
                modules = body.modules ?: existing.modules,
                defaultHome = body.defaultHome ?: existing.defaultHome,
                wizard = body.wizard ?: existing.wizard,
            )
        }
        val jsonBody = json.encodeToString(OperatingProfilePatchBody.serializer(), body)
        val raw = client.patchRaw(
            path = "/api/v1/merchant-console/me/operating-profile/",
            body = jsonBody,
            auth = true,
        )
        // The decode follows the same early-return pattern as operatingProfile().
        runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(OperatingProfilePayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(OperatingProfilePayload.serializer(), raw)
    }

    suspend fun applyOperatingProfilePreset(
        industry: String,
        venueMode: String? = null,
        syncAi: Boolean = true,
    ): OperatingProfilePayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("operating_profile")
            val fragment = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (fragment is JsonObject && fragment.containsKey("data")) fragment["data"]!! else fragment
            val existing = fixtures.json.decodeFromJsonElement(OperatingProfilePayload.serializer(), payloadElement)
            // The fixture sets profileIndustry and venueMode from the arguments, so a null
            // venueMode clears it. syncAi is ignored.
            return existing.copy(profileIndustry = industry, venueMode = venueMode)
        }
        // All three arguments go by position into the preset body, syncAi included.
        val jsonBody = json.encodeToString(
            OperatingProfilePresetApplyBody.serializer(),
            OperatingProfilePresetApplyBody(industry, venueMode, syncAi),
        )
        val raw = client.postRaw(
            path = "/api/v1/merchant-console/me/operating-profile/apply-profile-preset/",
            body = jsonBody,
            auth = true,
        )
        runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(OperatingProfilePayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(OperatingProfilePayload.serializer(), raw)
    }

    suspend fun helpDocuments(): HelpDocumentsPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("help_documents")
            val element = fixtures.json.parseToJsonElement(raw)
            val payloadElement =
                if (element is JsonObject && element.containsKey("data")) element["data"]!! else element
            return fixtures.json.decodeFromJsonElement(HelpDocumentsPayload.serializer(), payloadElement)
        }
        // This path sits outside /api/v1 and asks only for page 1, so later pages are never
        // fetched here.
        val raw = client.getRaw(
            path = "/public/help-documents/",
            query = mapOf("page" to "1"),
        )
        runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(HelpDocumentsPayload.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data?.let { return it }
        }
        return client.json.decodeFromString(HelpDocumentsPayload.serializer(), raw)
    }

    suspend fun helpDocumentDetail(id: Int): HelpDocumentDetail =
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("help_document_detail")
            val root = fixtures.json.parseToJsonElement(raw)
            // The fixture is decoded through HelpDocumentDetailEnvelope and its document member. A
            // missing document yields a basic entry carrying the requested id and empty content.
            val payload = if (root is JsonObject && "data" in root) root.getValue("data") else root
            fixtures.json.decodeFromJsonElement(HelpDocumentDetailEnvelope.serializer(), payload).document
                ?: HelpDocumentDetail(id, "帮助", content = "")
        } else {
            // The live branch decodes HelpDocumentDetail directly, envelope first.
            val raw = client.getRaw("/public/help-documents/$id/", query = emptyMap())
            // Try the enveloped response first, then fall back to the bare payload.
            runCatching {
                val envelope = client.json.decodeFromString(ApiEnvelope.serializer(HelpDocumentDetail.serializer()), raw)
                if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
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
            val payload = if (root is JsonObject && "data" in root) root.getValue("data") else root
            fixtures.json.decodeFromJsonElement(MerchantReportPayload.serializer(), payload)
        } else {
            val params = buildMap {
                put("period", period)
                // Here the blank check runs before trimming. The outcome matches financeReport:
                // blank values are dropped and the others are sent trimmed.
                basis?.takeIf { it.isNotBlank() }?.let { put("basis", it.trim()) }
                from?.takeIf { it.isNotBlank() }?.let { put("from", it.trim()) }
                to?.takeIf { it.isNotBlank() }?.let { put("to", it.trim()) }
            }
            val raw = client.getRaw("/api/v1/merchant-console/reports/", query = params)
            // Try the enveloped response first, then fall back to the bare payload.
            runCatching {
                val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantReportPayload.serializer()), raw)
                if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
                envelope.data
            }.getOrNull() ?: client.json.decodeFromString(MerchantReportPayload.serializer(), raw)
        }

    suspend fun deviceClaimPreview(token: String = "", code: String = ""): DeviceClaimPreview {
        // Both token and code may be sent together. Each is added only when not blank. There is no
        // fixture branch.
        val params = buildMap<String, String> {
            if (token.isNotBlank()) put("token", token)
            if (code.isNotBlank()) put("code", code)
        }
        val raw = client.getRaw("/api/v1/merchant-console/store-devices/claim/preview/", query = params)
        // Try the enveloped response first, then fall back to the bare payload.
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(DeviceClaimPreview.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(DeviceClaimPreview.serializer(), raw)
    }

    suspend fun deviceClaimConfirm(claimToken: String, pairingKey: String = "", placementType: String = "cashier"): DeviceClaimConfirmResult {
        // The three values go by position into DeviceClaimConfirmBody. placementType defaults to
        // "cashier", and pairingKey to empty.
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
            // Fixture mode parses the scan text locally through MerchantQRScanRouter.parse. Table
            // scans keep the parsed resourceId, and store scans keep merchantId, intent and
            // couponId. Guest routes use fixed ids, and anything else is reported as unrecognized.
            when (val route = MerchantQRScanRouter.parse(text)) {
                is MerchantScanRoute.WalkInTable -> MerchantScanResolveData(
                    route = "walk_in_table",
                    resourceId = route.resourceId,
                    occupied = false,
                )
                is MerchantScanRoute.WalkInGuest -> MerchantScanResolveData(
                    route = "walk_in_guest",
                    resourceId = 2,
                    orderId = 101,
                )
                is MerchantScanRoute.GuestCheckout -> MerchantScanResolveData(
                    route = "guest_checkout",
                    orderId = 101,
                    token = route.token,
                )
                is MerchantScanRoute.StoreLanding -> MerchantScanResolveData(
                    route = "store_landing",
                    merchantId = route.merchantId,
                    intent = route.intent,
                    couponId = route.couponId,
                )
                else -> MerchantScanResolveData(route = "unrecognized")
            }
        } else {
            // The live mode sends the raw text and lets the server resolve the route.
            val body = json.encodeToString(MerchantScanResolveBody.serializer(), MerchantScanResolveBody(text))
            val raw = client.postRaw("/api/v1/merchant-console/scan/resolve/", body, true)
            // Try the enveloped response first, then fall back to the bare payload.
            runCatching {
                val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantScanResolveData.serializer()), raw)
                if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
                envelope.data
            }.getOrNull() ?: client.json.decodeFromString(MerchantScanResolveData.serializer(), raw)
        }


    /** POST /merchant-console/store/qrcode/ */
    suspend fun createStoreQrcode(body: StoreQrCreateBody): StoreQrResponse {
        if (fixtures.enabled()) {
            // The fixture intentLabel echoes body.intent, or uses "walk_in" when the intent is
            // null.
            return StoreQrResponse(
                merchantId = 1,
                merchantName = "幸福宴会厅",
                scene = "fixture",
                intentLabel = body.intent ?: "walk_in",
            )
        }
        val raw = client.postRaw(
            path = "/api/v1/merchant-console/store/qrcode/",
            body = json.encodeToString(StoreQrCreateBody.serializer(), body),
        )
        return runCatching {
            val env = client.json.decodeFromString(
                ApiEnvelope.serializer(StoreQrResponse.serializer()),
                raw,
            )
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(StoreQrResponse.serializer(), raw)
    }

    /** GET /merchant-console/store/qrcode/analytics/ */
    suspend fun storeQrAnalytics(days: Int = 7): StoreQrAnalytics {
        if (fixtures.enabled()) {
            // The fixture counts are fixed, and days echoes the argument.
            return StoreQrAnalytics(visitCount = 12, convertCount = 3, days = days)
        }
        val raw = client.getRaw("/api/v1/merchant-console/store/qrcode/analytics/", query = mapOf("days" to days.toString()))
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(StoreQrAnalytics.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(StoreQrAnalytics.serializer(), raw)
    }

    /** GET /merchant-console/pos/tables/ */
    suspend fun posTables(): PosTablesPayload {
        if (fixtures.enabled()) {
            // In the fixture, the occupied table's resourceId 2 and orderId 101 match what
            // resolveScan's fixture returns for a walk-in guest scan, so the two fixture paths
            // agree.
            return PosTablesPayload(
                tables = listOf(
                    PosTableItem(
                        resourceId = 1,
                        name = "A001",
                        categoryId = 11,
                        categoryName = "1楼 / A区",
                        floorId = 1,
                        posStatus = "free",
                    ),
                    PosTableItem(
                        resourceId = 2,
                        name = "B201",
                        categoryId = 22,
                        categoryName = "2楼 / 散台区",
                        floorId = 2,
                        posStatus = "occupied",
                        orderId = 101,
                        orderNumber = "W-101",
                        guestCount = 4,
                    ),
                ),
                zones = listOf(
                    PosDineInZone(11, "1楼 / A区", "1楼 / A区", "A区", floorId = 1),
                    PosDineInZone(22, "2楼 / 散台区", "2楼 / 散台区", "散台区", floorId = 2),
                ),
                floors = listOf(
                    PosDineInFloor(1, "1楼", "1楼"),
                    PosDineInFloor(2, "2楼", "2楼"),
                ),
                message = "Fixtures 散台数据",
            )
        }
        val raw = client.getRaw("/api/v1/merchant-console/pos/tables/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(PosTablesPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(PosTablesPayload.serializer(), raw)
    }

    /** POST /merchant-console/pos/sessions/open/ */
    suspend fun openPosSession(body: PosOpenSessionBody) {
        // The session is opened by POSTing the encoded body. The reply is not read.
        if (fixtures.enabled()) return
        client.postRaw(
            path = "/api/v1/merchant-console/pos/sessions/open/",
            body = json.encodeToString(PosOpenSessionBody.serializer(), body),
        )
    }

    /** POST /merchant-console/pos/tables/{resource_id}/qrcode/ */
    suspend fun generatePosTableQrcode(resourceId: Int): PosTableQrcodePayload {
        if (fixtures.enabled()) {
            // The fixture echoes resourceId with a fixed name and scene.
            return PosTableQrcodePayload(
                resourceId = resourceId,
                resourceName = "A001",
                scene = "fixture",
                imageBase64 = "",
            )
        }
        // The QR request sends an empty JSON object and decodes PosTableQrcodePayload.
        val raw = client.postRaw(
            path = "/api/v1/merchant-console/pos/tables/$resourceId/qrcode/",
            body = "{}",
        )
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(PosTableQrcodePayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(PosTableQrcodePayload.serializer(), raw)
    }

    /** POST /merchant-console/pos/sessions/{order_id}/close/ */
    suspend fun closePosSession(orderId: Int) {
        // This sends an empty body and ignores the reply. Fixture mode does nothing.
        if (fixtures.enabled()) return
        client.postRaw(
            path = "/api/v1/merchant-console/pos/sessions/$orderId/close/",
            body = "{}",
        )
    }

    /** POST /merchant-console/pos/sessions/{order_id}/confirm-release/ */
    suspend fun confirmPosRelease(orderId: Int) {
        // This mirrors closePosSession on the confirm-release path.
        if (fixtures.enabled()) return
        client.postRaw(
            path = "/api/v1/merchant-console/pos/sessions/$orderId/confirm-release/",
            body = "{}",
        )
    }

    /** GET /merchant-console/pos/sessions/{order_id}/guests/ */
    suspend fun listPosSessionGuests(orderId: Int): PosSessionGuestsPayload {
        // Fixture mode returns an empty default guest list.
        if (fixtures.enabled()) return PosSessionGuestsPayload()
        val raw = client.getRaw("/api/v1/merchant-console/pos/sessions/$orderId/guests/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(PosSessionGuestsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(PosSessionGuestsPayload.serializer(), raw)
    }

    /** GET /merchant-console/email-settings/ */
    suspend fun emailSettings(): EmailSettingsPayload {
        if (fixtures.enabled()) {
            // The fixture reports email notifications as disabled, with one sample address.
            return EmailSettingsPayload(enabled = false, notifyEmails = listOf("owner@example.com"))
        }
        val raw = client.getRaw("/api/v1/merchant-console/email-settings/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(EmailSettingsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(EmailSettingsPayload.serializer(), raw)
    }


    // ----------------------------------------------------------------------
    // 邮箱通知 + 测试邮件
    // PATCH /api/v1/merchant-console/email-settings/
    // POST /api/v1/merchant-console/email-settings/test/
    // ----------------------------------------------------------------------

    /** 保存邮箱配置。 */
    suspend fun updateEmailSettings(body: EmailSettingsPatchBody): EmailSettingsPayload {
        if (fixtures.enabled()) {
            // enabled == true turns a null into false in the fixture echo.
            return EmailSettingsPayload(enabled = body.enabled == true, notifyEmails = body.notifyEmails)
        }
        val payload = json.encodeToString(body)
        val raw = client.patchRaw("/api/v1/merchant-console/email-settings/", payload, auth = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(EmailSettingsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(EmailSettingsPayload.serializer(), raw)
    }

    /** 立即发送测试邮件。 */
    suspend fun testEmailSettings(body: ChannelTestBody) {
        // Nothing is sent in fixture mode, and the live reply is not read.
        if (fixtures.enabled()) return
        val payload = json.encodeToString(body)
        client.postRaw("/api/v1/merchant-console/email-settings/test/", payload)
    }

    // ----------------------------------------------------------------------
    // 短信通知 + 测试短信
    // GET  /api/v1/merchant-console/sms-settings/
    // PATCH /api/v1/merchant-console/sms-settings/
    // POST /api/v1/merchant-console/sms-settings/test/
    // ----------------------------------------------------------------------

    /** 读取短信通知配置。 */
    suspend fun smsSettings(): SmsSettingsPayload {
        // The fixture reports SMS as disabled, with one sample phone.
        if (fixtures.enabled()) return SmsSettingsPayload(enabled = false, notifyPhones = listOf("13800000000"))
        val raw = client.getRaw("/api/v1/merchant-console/sms-settings/", query = emptyMap())
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(SmsSettingsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(SmsSettingsPayload.serializer(), raw)
    }

    /** 保存短信配置。 */
    suspend fun updateSmsSettings(body: SmsSettingsPatchBody): SmsSettingsPayload {
        if (fixtures.enabled()) {
            // As with email, a null enabled echoes back as false.
            return SmsSettingsPayload(enabled = body.enabled == true, notifyPhones = body.notifyPhones)
        }
        val payload = json.encodeToString(body)
        val raw = client.patchRaw("/api/v1/merchant-console/sms-settings/", payload, auth = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(SmsSettingsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(SmsSettingsPayload.serializer(), raw)
    }

    /** 立即发送测试短信。 */
    suspend fun testSmsSettings(body: ChannelTestBody) {
        // Nothing is sent in fixture mode, and the live reply is not read.
        if (fixtures.enabled()) return
        val payload = json.encodeToString(body)
        client.postRaw("/api/v1/merchant-console/sms-settings/test/", payload)
    }

    // ----------------------------------------------------------------------
    // 手机号登录（POST /api/v1/auth/mobile/*）
    // ----------------------------------------------------------------------

    /** 下发手机号验证码。 */
    suspend fun sendMobileCode(phone: String) {
        // The code request goes out with auth = false, since no token exists before login.
        if (fixtures.enabled()) return
        val payload = json.encodeToString(MobileSendCodeBody(phone))
        client.postRaw("/api/v1/auth/mobile/send-code/", payload, auth = false)
    }

    /** 手机号登录。 */
    suspend fun loginWithMobile(phone: String, code: String): MobileAuthResponse {
        if (fixtures.enabled()) {
            // Fixture mode rejects every code except the one fixed fixture code, throwing
            // ApiException 400 without a raw body.
            if (code != "123456") throw ApiException(400, "验证码错误（Fixtures 请用 123456）")
            return MobileAuthResponse(access = "fixture-access-token", refresh = "fixture-refresh-token", userId = 1)
        }
        val payload = json.encodeToString(MobileLoginBody(phone = phone, code = code))
        val raw = client.postRaw("/api/v1/auth/mobile/login/", payload, auth = false)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(MobileAuthResponse.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(MobileAuthResponse.serializer(), raw)
    }

    // ----------------------------------------------------------------------
    // 微信登录（POST /api/v1/wechat/mobile/oauth/login/）
    // ----------------------------------------------------------------------

    /**
     * 微信授权登录（code 换取 access/refresh token）。
     * @param phone 可选手机号，去除首尾空白后为空则不发送。
     * @param smsCode 可选短信验证码，去除首尾空白后为空则不发送。
     * @throws WeChatLoginNeedsPhoneException 服务端要求先完成手机号验证时。
     */
    suspend fun loginWithWeChat(
        code: String,
        phone: String? = null,
        smsCode: String? = null,
    ): MobileAuthResponse {
        // Fixture mode returns fixed tokens without any network call.
        if (fixtures.enabled()) {
            return MobileAuthResponse(
                access = "fixture-access-token",
                refresh = "fixture-refresh-token",
                userId = 1,
            )
        }
        // code is trimmed. phone and smsCode are trimmed and left out when empty.
        val payload = json.encodeToString(
            WeChatLoginBody(
                code.trim(),
                phone?.trim()?.takeIf { it.isNotEmpty() },
                smsCode?.trim()?.takeIf { it.isNotEmpty() },
            ),
        )
        // 业务错误以 HTTP 400 + JSON body 返回，需允许该状态码
        val raw = client.postRawAllowStatuses(
            "/api/v1/wechat/mobile/oauth/login/",
            payload,
            auth = false,
            allowStatuses = setOf(HttpURLConnection.HTTP_BAD_REQUEST),
        )
        // This reply is decoded with the constructor's json rather than client.json, so unknown
        // keys are ignored under that decoder's settings.
        val body = json.decodeFromString(WeChatLoginPayload.serializer(), raw)
        if (body.success == false) {
            // requirePhoneVerify turns the failure into WeChatLoginNeedsPhoneException so callers
            // can ask for a phone. Any other failure becomes ApiException 400.
            if (body.requirePhoneVerify == true) {
                throw WeChatLoginNeedsPhoneException(body.error ?: "请先完成手机号验证")
            }
            throw ApiException(400, body.error ?: "微信登录失败", raw)
        }
        // token takes priority over access. Both access and refresh must be non-blank, or the
        // reply is rejected with status 502. The values are trimmed before they are returned.
        val access = body.token ?: body.access
        val refresh = body.refresh
        if (access.isNullOrBlank() || refresh.isNullOrBlank()) {
            throw ApiException(502, "登录响应缺少 token", raw)
        }
        return MobileAuthResponse(
            access = access.trim(),
            refresh = refresh.trim(),
            userId = body.userId,
        )
    }


    // Each response is read as an ApiEnvelope first; if that fails or carries no data,
    // the raw body is decoded as the bare payload instead.
    suspend fun trafficPlacements(status: String? = null): List<TrafficPlacement> {
        // Fixture mode returns an empty list. Live mode sends status only when it is not blank and
        // returns the payload's items.
        if (fixtures.enabled()) return emptyList()
        val query = status?.takeIf { it.isNotBlank() }?.let { mapOf("status" to it) } ?: emptyMap()
        val raw = client.getRaw("/api/v1/merchant-console/traffic/placements/", query = query)
        val payload = runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPlacementsPayload.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPlacementsPayload.serializer(), raw)
        return payload.items
    }

    suspend fun trafficProducts(): List<TrafficProduct> {
        // Fixture mode returns an empty list. Live mode returns the decoded payload's items.
        if (fixtures.enabled()) return emptyList()
        val raw = client.getRaw("/api/v1/merchant-console/traffic/products/", query = emptyMap())
        val payload = runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficProductsPayload.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficProductsPayload.serializer(), raw)
        return payload.items
    }

    suspend fun createTrafficPlacement(body: TrafficPlacementCreateBody): TrafficPlacement {
        // Traffic writes have no fixture branch and always reach the server.
        val raw = client.postRaw(
            "/api/v1/merchant-console/traffic/placements/",
            json.encodeToString(TrafficPlacementCreateBody.serializer(), body),
            true,
        )
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPlacement.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPlacement.serializer(), raw)
    }

    suspend fun submitTrafficPlacement(id: Int): TrafficPlacement {
        // The submit sends an empty JSON object and returns the updated placement.
        val raw = client.postRaw("/api/v1/merchant-console/traffic/placements/$id/submit/", "{}", true)
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPlacement.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPlacement.serializer(), raw)
    }

    suspend fun markPaidTrafficPlacement(id: Int): TrafficPlacement {
        // mark-paid sends an empty JSON object, the same way submit does.
        val raw = client.postRaw("/api/v1/merchant-console/traffic/placements/$id/mark-paid/", "{}", true)
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPlacement.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPlacement.serializer(), raw)
    }

    suspend fun payTrafficPlacement(id: Int, tradeType: String = "native"): TrafficPayResult {
        // tradeType defaults to "native" and is the only field set on the pay request.
        val raw = client.postRaw(
            "/api/v1/merchant-console/traffic/placements/$id/pay/",
            json.encodeToString(TrafficPayRequest.serializer(), TrafficPayRequest(tradeType = tradeType)),
            true,
        )
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPayResult.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPayResult.serializer(), raw)
    }

    suspend fun trafficPlacementPaymentStatus(id: Int, orderNo: String?): TrafficPaymentStatus {
        // Payment status reuses the pay path. It tells the server apart by action "payment_status"
        // and the given orderNo, which may be null.
        val raw = client.postRaw(
            "/api/v1/merchant-console/traffic/placements/$id/pay/",
            json.encodeToString(
                TrafficPayRequest.serializer(),
                TrafficPayRequest(action = "payment_status", orderNo = orderNo),
            ),
            true,
        )
        return runCatching {
            val envelope = client.json.decodeFromString(
                ApiEnvelope.serializer(TrafficPaymentStatus.serializer()),
                raw,
            )
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(TrafficPaymentStatus.serializer(), raw)
    }

    suspend fun reorderTrafficPlacements(order: List<Int>): TrafficReorderResult {
        // The fixture result carries the list's size. Live mode sends the list unchanged inside
        // TrafficReorderBody.
        if (fixtures.enabled()) return TrafficReorderResult(order.size)
        val body = json.encodeToString(TrafficReorderBody(order))
        return client.postRaw("/api/v1/merchant-console/traffic/placements/reorder/", body, auth = true)
            .let { raw ->
                // Prefer the enveloped response; fall back to a bare payload when that fails or has no data.
                runCatching {
                    val envelope = client.json.decodeFromString(ApiEnvelope.serializer(TrafficReorderResult.serializer()), raw)
                    if (envelope.success == false) {
                        throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
                    }
                    envelope.data
                }.getOrNull() ?: client.json.decodeFromString(TrafficReorderResult.serializer(), raw)
            }
    }

    suspend fun notifications(pageSize: Int = 50): List<MerchantNotificationItem> {
        if (fixtures.enabled()) return emptyList()
        // exclude_expired=true is always sent together with page_size. Only the page's results are
        // returned.
        val raw = client.getRaw(
            "/api/v1/notifications/",
            query = mapOf("page_size" to pageSize.toString(), "exclude_expired" to "true"),
        )
        return (runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(NotificationListPage.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(NotificationListPage.serializer(), raw)).results
    }

    suspend fun notificationUnreadCount(): Int {
        if (fixtures.enabled()) return 0
        val raw = client.getRaw("/api/v1/notifications/unread-count/", query = emptyMap())
        // Only unreadCount is returned from whichever decode succeeds.
        return (runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(NotificationUnreadPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(NotificationUnreadPayload.serializer(), raw)).unreadCount
    }

    suspend fun markNotificationRead(id: Int) {
        if (fixtures.enabled()) return
        // This is a GET on the notification's own path. The item is decoded but not returned, so a
        // failing bare decode still throws.
        val raw = client.getRaw("/api/v1/notifications/$id/", query = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantNotificationItem.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantNotificationItem.serializer(), raw)
    }

    suspend fun markAllNotificationsRead() {
        if (fixtures.enabled()) return
        // The request sends an empty body and does not read the reply.
        client.postRaw("/api/v1/notifications/mark-all-read/", "{}")
    }

    suspend fun weddingPlans(limit: Int = 50): MerchantWeddingPlansPayload {
        // limit is always sent. There is no fixture branch.
        val raw = client.getRaw(
            "/api/v1/merchant-console/wedding-plans/",
            query = mapOf("limit" to limit.toString()),
        )
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantWeddingPlansPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantWeddingPlansPayload.serializer(), raw)
    }

    suspend fun wallCohostOffers(status: String? = null): MerchantWallCohostPayload {
        // status is sent only when it is not blank.
        val query = status?.takeIf { it.isNotBlank() }?.let { mapOf("status" to it) } ?: emptyMap()
        val raw = client.getRaw("/api/v1/merchant-console/wall-cohost/", query = query)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantWallCohostPayload.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantWallCohostPayload.serializer(), raw)
    }

    suspend fun requestWallCohost(orderId: Int, note: String = ""): MerchantWallCohostOffer {
        // note defaults to empty and is the only body field sent.
        val body = json.encodeToString(WallCohostRequestBody(note))
        val raw = client.postRaw("/api/v1/merchant-console/orders/$orderId/wall-cohost/", body, auth = true)
        return runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(MerchantWallCohostOffer.serializer()), raw)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            }
            envelope.data
        }.getOrNull() ?: client.json.decodeFromString(MerchantWallCohostOffer.serializer(), raw)
    }


    // decodeData applies the shared envelope-then-bare rule. The revoke sends an empty body.
    suspend fun revokeWallCohost(offerId: Int): MerchantWallCohostOffer =
        decodeData(
            body = client.postRaw(
                path = "/api/v1/merchant-console/wall-cohost/$offerId/revoke/",
                body = "{}",
                auth = true
            ),
            serializer = MerchantWallCohostOffer.serializer()
        )

    suspend fun wallLeases(status: String? = null): MerchantWallLeasePayload {
        // A null or blank status sends no query.
        val params = if (status.isNullOrBlank()) emptyMap() else mapOf("status" to status)
        return decodeData(
            body = client.getRaw("/api/v1/merchant-console/wall-leases/", query = params),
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
                body = json.encodeToString(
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
                body = json.encodeToString(
                    WallLeaseForceEndBody.serializer(),
                    WallLeaseForceEndBody(reason)
                ),
                auth = true
            ),
            serializer = MerchantWallLease.serializer()
        )

    suspend fun hostOrders(): MerchantHostOrderPayload =
        decodeData(
            body = client.getRaw("/api/v1/merchant-console/host-orders/", query = emptyMap()),
            serializer = MerchantHostOrderPayload.serializer()
        )

    suspend fun hostBindings(status: String = "active"): MerchantHostBindingPayload =
        decodeData(
            body = client.getRaw("/api/v1/merchant-console/host-bindings/", query = mapOf("status" to status)),
            serializer = MerchantHostBindingPayload.serializer()
        )

    suspend fun hostCatalog(query: String? = null): MerchantHostCatalogPayload {
        // A non-blank query is sent as q. Otherwise the whole catalog is requested.
        val params = if (query.isNullOrBlank()) emptyMap() else mapOf("q" to query)
        return decodeData(
            body = client.getRaw("/api/v1/merchant-console/hosts/", query = params),
            serializer = MerchantHostCatalogPayload.serializer()
        )
    }

    // Unwraps the API envelope; if the body is not an envelope or carries no data,
    // it is decoded as the bare payload instead.
    private inline fun <T> decodeData(body: String, serializer: KSerializer<T>): T {
        // The return inside runCatching exits decodeData itself, which works because both
        // runCatching and decodeData are inline. onFailure rethrows only a success-false
        // ApiException, and every other failure leads to the bare decode.
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(serializer), body)
            if (envelope.success == false) {
                throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", body)
            }
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(serializer, body)
    }

    // Wraps the merchant-console endpoints. Each call accepts a response either inside the envelope or
    // as the bare object.
    // ── Host Bindings ───────────────────────────────

    suspend fun bindHost(body: HostBindBody): MerchantHostBinding {
        // The host binding body is encoded with the reified overload. postRaw gets only path and
        // body.
        val jsonBody = json.encodeToString(body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/host-bindings/",
            jsonBody,
        )
        // Try the wrapped envelope first; on any failure fall back to the bare payload.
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

    suspend fun revokeHostBinding(bindingId: Int): MerchantHostBinding {
        // The revoke sends an empty JSON body. The decode uses getOrNull, so a success-false reply
        // also leads to the bare decode.
        val raw = client.postRaw(
            "/api/v1/merchant-console/host-bindings/$bindingId/revoke/",
            "{}",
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
        // The invite targets the binding's own path and returns the created host order.
        val jsonBody = json.encodeToString(body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/host-bindings/$bindingId/invite/",
            jsonBody,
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
        // Host orders are created without a fixture branch and decoded envelope first.
        val jsonBody = json.encodeToString(body)
        val raw = client.postRaw(
            "/api/v1/merchant-console/host-orders/",
            jsonBody,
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
        // The event run is read from the order's own path, with no query.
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

    suspend fun updateOrderEventRunStage(orderId: Int, stage: String): EventRunPayload {
        // Only the stage string is sent, wrapped in EventRunStagePatchBody.
        val body = json.encodeToString(
            EventRunStagePatchBody.serializer(),
            EventRunStagePatchBody(stage),
        )
        val raw = client.patchRaw(
            "/api/v1/merchant-console/orders/$orderId/event-run/stage/",
            body,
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

    suspend fun updateEventRunTask(taskId: Int, status: String): EventRunPayload {
        val body = json.encodeToString(
            EventRunTaskPatchBody.serializer(),
            EventRunTaskPatchBody(status),
        )
        val raw = client.patchRaw(
            "/api/v1/merchant-console/event-run-tasks/$taskId/",
            body,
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
        // Only eventRun is returned. A reply without it throws IllegalStateException with the
        // fixed message.
        return payload.eventRun ?: error("环节任务响应为空")
    }

    // Merchant console calls for guest checkout codes, booking rules, slots and bookable
    // resources; each can answer from local fixtures instead of the network.
    /** 为订单签发客人结账二维码。 */
    suspend fun issueGuestCheckoutQrcode(orderId: Int, refresh: Boolean): GuestCheckoutQrcodeIssueResponse {
        // The fixture values go by position, and the order number is built from orderId. refresh
        // is ignored in fixture mode.
        if (fixtures.enabled()) return GuestCheckoutQrcodeIssueResponse(orderId, "MO-FIXTURE-$orderId", "测试客户", "A宴会厅")
        val raw = client.postRaw("/api/v1/merchant-console/orders/$orderId/guest-checkout-qrcode/", json.encodeToString(GuestCheckoutIssueBody.serializer(), GuestCheckoutIssueBody(refresh = refresh)), auth = true)
        // 优先按信封 {success, message, data} 解析,不成再按裸数据解析。
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(GuestCheckoutQrcodeIssueResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(GuestCheckoutQrcodeIssueResponse.serializer(), raw)
    }

    /** 预约/日历设置 + 休馆信息。 */
    suspend fun bookingRules(): BookingRulesPayload {
        // Fixture mode returns the booking_rules sample.
        if (fixtures.enabled()) {
            // fixture 可能带一层 {"data": ...} 外壳。
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("booking_rules"))
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            return fixtures.json.decodeFromJsonElement(BookingRulesPayload.serializer(), payload)
        }
        val raw = client.getRaw("/api/v1/merchant-console/booking-rules/", query = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(BookingRulesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(BookingRulesPayload.serializer(), raw)
    }

    /** 改设置(PATCH)。 */
    suspend fun updateBookingRules(body: BookingRulesPatchBody): BookingRulesPayload {
        if (fixtures.enabled()) {
            // fixture:把补丁非空字段合进 booking_rules,回显效果可见。
            val element = fixtures.json.parseToJsonElement(fixtures.loadRaw("booking_rules"))
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            val base: BookingRulesPayload = fixtures.json.decodeFromJsonElement(BookingRulesPayload.serializer(), payload)
            // Only non-null patch fields override the sample, so the fixture echo cannot clear a
            // field.
            return base.copy(
                minAdvanceHours = body.minAdvanceHours ?: base.minAdvanceHours,
                maxAdvanceDays = body.maxAdvanceDays ?: base.maxAdvanceDays,
                bookingReminderHours = body.bookingReminderHours ?: base.bookingReminderHours,
                closedDates = body.closedDates ?: base.closedDates,
                closedWeekdays = body.closedWeekdays ?: base.closedWeekdays,
            )
        }
        // The live PATCH decodes with the onFailure rule, so a success-false reply reaches the
        // caller.
        val raw = client.patchRaw("/api/v1/merchant-console/booking-rules/", json.encodeToString(BookingRulesPatchBody.serializer(), body), auth = true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(BookingRulesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(BookingRulesPayload.serializer(), raw)
    }

    /** 批量生成时段。 */
    suspend fun generateSlots(body: SlotsGenerateBody): SlotsGenerateResult {
        // The count is fixed whatever the body asks: always 42 created.
        if (fixtures.enabled()) return SlotsGenerateResult(created = 42)
        // Live mode POSTs the encoded generation body and returns the server's count.
        val raw = client.postRaw("/api/v1/merchant-console/slots/generate/", json.encodeToString(SlotsGenerateBody.serializer(), body), auth = true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(SlotsGenerateResult.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(SlotsGenerateResult.serializer(), raw)
    }

    // ─── 可预约资源 CRUD ───

    suspend fun createBookableResource(body: ResourceCreateBody): ResourceCreateResponse {
        // The fixture always reports id 99. Live mode POSTs to the resources path.
        if (fixtures.enabled()) return ResourceCreateResponse(id = 99)
        val raw = client.postRaw("/api/v1/merchant-console/resources/", json.encodeToString(ResourceCreateBody.serializer(), body), auth = true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(ResourceCreateResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(ResourceCreateResponse.serializer(), raw)
    }

    // This sends a PATCH and does not read the reply. Fixture mode does nothing.
    suspend fun updateBookableResource(id: Int, body: ResourcePatchBody) {
        if (fixtures.enabled()) return
        client.patchRaw("/api/v1/merchant-console/resources/$id/", json.encodeToString(ResourcePatchBody.serializer(), body))
    }

    // This sends a DELETE and does not read the reply. Fixture mode does nothing.
    suspend fun deleteBookableResource(id: Int) {
        if (fixtures.enabled()) return
        client.deleteRaw("/api/v1/merchant-console/resources/$id/")
    }

    suspend fun resourceCategories(): ResourceCategoriesPayload {
        // Fixture mode returns an empty default payload.
        if (fixtures.enabled()) return ResourceCategoriesPayload()
        val raw = client.getRaw("/api/v1/merchant-console/resource-categories/", query = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(ResourceCategoriesPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "请求失败", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(ResourceCategoriesPayload.serializer(), raw)
    }


    // Server responses are first read as an ApiEnvelope; when that does not yield data,
    // the raw body is decoded as the bare payload. Fixture files may wrap the payload in "data".
    suspend fun createResourceCategory(body: ResourceCategoryCreateBody): ResourceCategoryDetail {
        // Resource category writes have no fixture branch.
        val raw = client.postRaw("/api/v1/merchant-console/resource-categories/", json.encodeToString(body), true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(ResourceCategoryDetail.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(ResourceCategoryDetail.serializer(), raw)
    }

    suspend fun updateResourceCategory(id: Int, body: ResourceCategoryPatchBody): ResourceCategoryDetail {
        // The PATCH body is encoded with the reified overload.
        val raw = client.patchRaw("/api/v1/merchant-console/resource-categories/$id/", json.encodeToString(body), true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(ResourceCategoryDetail.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(ResourceCategoryDetail.serializer(), raw)
    }

    suspend fun deleteResourceCategory(id: Int) {
        // This sends a DELETE with no fixture branch.
        client.deleteRaw("/api/v1/merchant-console/resource-categories/$id/")
    }

    // Fixture mode reads the permission_catalog sample. Live mode decodes with the onFailure rule.
    suspend fun permissionCatalog(): PermissionCatalogPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("permission_catalog")
            val element = fixtures.json.parseToJsonElement(raw)
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            return fixtures.json.decodeFromJsonElement(PermissionCatalogPayload.serializer(), payload)
        }
        val raw = client.getRaw("/api/v1/merchant-console/permission-catalog/", query = emptyMap())
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(PermissionCatalogPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(PermissionCatalogPayload.serializer(), raw)
    }

    suspend fun updateMember(id: Int, body: MemberUpdateBody): TeamMember {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("members")
            val element = fixtures.json.parseToJsonElement(raw)
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            // The fixture ignores body and returns the sample member with that id. first() throws
            // NoSuchElementException when no member matches.
            return fixtures.json.decodeFromJsonElement(MembersPayload.serializer(), payload)
                .members.first { it.id == id }
        }
        val raw = client.patchRaw("/api/v1/merchant-console/members/$id/", json.encodeToString(body), true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(TeamMember.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(TeamMember.serializer(), raw)
    }

    // Deactivation is a DELETE on the member path. Fixture mode does nothing.
    suspend fun deactivateMember(id: Int) {
        if (fixtures.enabled()) return
        client.deleteRaw("/api/v1/merchant-console/members/$id/")
    }

    suspend fun inviteQR(code: String): InviteQRResponse {
        if (fixtures.enabled()) {
            // The fixture response echoes only the code.
            return InviteQRResponse(code)
        }
        val raw = client.postRaw(
            "/api/v1/merchant-console/members/invites/qrcode/",
            json.encodeToString(InviteQRBody(code)),
            true,
        )
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(InviteQRResponse.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(InviteQRResponse.serializer(), raw)
    }

    suspend fun submitWithdrawal(body: WithdrawalSubmitBody): FinanceWithdrawalPayload {
        if (fixtures.enabled()) {
            val raw = fixtures.loadRaw("finance_withdrawal")
            val element = fixtures.json.parseToJsonElement(raw)
            val payload = if (element is JsonObject && element.containsKey("data")) element.getValue("data") else element
            val current = fixtures.json.decodeFromJsonElement(
                FinanceWithdrawalPayload.serializer(),
                payload,
            )
            // The fixture balance cannot fall below zero. For example, 300 available minus a 500
            // request gives -200, which becomes 0.0.
            return current.copy(
                availableAmount = (current.availableAmount - body.amount).coerceAtLeast(0.0),
            )
        }
        val raw = client.postRaw("/api/v1/merchant-console/withdrawal/", json.encodeToString(body), true)
        runCatching {
            val envelope = client.json.decodeFromString(ApiEnvelope.serializer(FinanceWithdrawalPayload.serializer()), raw)
            if (envelope.success == false) throw ApiException(400, envelope.message ?: "\u8bf7\u6c42\u5931\u8d25", raw)
            envelope.data?.let { return it }
        }.onFailure { if (it is ApiException) throw it }
        return client.json.decodeFromString(FinanceWithdrawalPayload.serializer(), raw)
    }
}

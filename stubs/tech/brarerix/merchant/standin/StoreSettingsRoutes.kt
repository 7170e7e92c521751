// Stand-in for the merchant-console server, which can't be had here: a member's notification
// preferences, the store's operating profile and industry presets, email and SMS notification
// settings with their test sends, the store's devices and hardware subscription, and the help
// documents.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.ChannelTestBody
import tech.brarerix.merchant.core.models.EmailSettingsPatchBody
import tech.brarerix.merchant.core.models.EmailSettingsPayload
import tech.brarerix.merchant.core.models.HardwareSubscriptionPayload
import tech.brarerix.merchant.core.models.HelpDocumentDetail
import tech.brarerix.merchant.core.models.HelpDocumentItem
import tech.brarerix.merchant.core.models.HelpDocumentsPayload
import tech.brarerix.merchant.core.models.MerchantNotificationPreferences
import tech.brarerix.merchant.core.models.MerchantPreferencesPatchBody
import tech.brarerix.merchant.core.models.MerchantPreferencesPayload
import tech.brarerix.merchant.core.models.OperatingProfilePatchBody
import tech.brarerix.merchant.core.models.OperatingProfilePayload
import tech.brarerix.merchant.core.models.OperatingProfilePreset
import tech.brarerix.merchant.core.models.OperatingProfilePresetApplyBody
import tech.brarerix.merchant.core.models.OperatingProfileVenueChoice
import tech.brarerix.merchant.core.models.SmsSettingsPatchBody
import tech.brarerix.merchant.core.models.SmsSettingsPayload
import tech.brarerix.merchant.core.models.StoreDeviceRow
import tech.brarerix.merchant.core.models.StoreDevicesPayload
import java.time.LocalDate
import java.time.temporal.ChronoUnit

class StoreSettings {
    val preferences = HashMap<Int, MerchantNotificationPreferences>()
    var industry: String? = null
    var venueMode: String? = null
    var multiResource = false
    var emailEnabled = false
    var emails = listOf<String>()
    var smsEnabled = false
    var phones = listOf<String>()

    /** Test sends, as "email:addr" or "sms:phone". */
    val sentTests = mutableListOf<String>()
    val devices = mutableListOf<StoreDeviceRow>()
    var paidThrough: LocalDate? = null
    var trialEnds: LocalDate? = null
}

val MerchantStore.settings: StoreSettings get() = area { StoreSettings() }

object StoreSettingsRoutes : Area {
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    private val PHONE = Regex("^1\\d{10}$")
    private val HOMES = setOf("dashboard", "orders", "resource-queue")
    private val CORE = listOf("dashboard", "orders")
    private val DEFAULT_PREFS = MerchantNotificationPreferences(true, true, true, false, true, true)

    private class Preset(val preset: OperatingProfilePreset, val modules: List<String>, val home: String)

    private val PRESETS = listOf(
        Preset(
            OperatingProfilePreset(
                "banquet", "宴会酒店", "按宴会厅排期接待婚宴与宴请",
                listOf(
                    OperatingProfileVenueChoice("hall", "按厅位接待", "多厅排期", "前台按宴会厅安排客人", defaultHome = "resource-queue"),
                    OperatingProfileVenueChoice("table", "按桌台接待", "散桌堂食", "前台按桌台开台点菜", defaultHome = "orders"),
                ),
            ),
            CORE + listOf("booking_timeline", "resource_queue", "menu", "kitchen", "packages", "services", "team", "earnings", "reports", "reviews", "media", "loyalty", "wedding_plan", "banquet_pack"),
            "dashboard",
        ),
        Preset(
            OperatingProfilePreset("restaurant", "餐厅", "堂食点菜、后厨出菜与库存"),
            CORE + listOf("walk_in", "menu", "kitchen", "inventory", "team", "earnings", "reports", "reviews", "loyalty", "media"),
            "orders",
        ),
    )

    private val DOCUMENTS = listOf(
        HelpDocumentDetail(1, "快速上手", "登录、切换门店与底部导航", "用手机号验证码登录。有多家门店时，在「更多」顶部点「切换门店」。底部导航按您的权限显示。", "入门", "2026-01-05"),
        HelpDocumentDetail(2, "邀请店员", "生成邀请码并让店员加入", "在「更多 → 邀请码」生成邀请码，店员在应用内输入或扫码即可加入本店。", "团队", "2026-02-10"),
        HelpDocumentDetail(3, "设置经营模块", "按行业预设开关功能", "店主可在「更多 → 经营设置」选择行业预设，或逐项开关功能模块并设置默认首页。", "设置", "2026-03-15"),
    )

    override fun install(router: Router, state: StandInState) {
        seed(state)

        router.get("$MC/me/preferences/") { call ->
            ok(MerchantPreferencesPayload(prefs(call), synced = true))
        }

        router.patch("$MC/me/preferences/") { call ->
            val n = call.body<MerchantPreferencesPatchBody>().notifications ?: throw Refusal(400, "缺少通知设置")
            val old = prefs(call)
            val merged = MerchantNotificationPreferences(
                n.pushEnabled ?: old.pushEnabled,
                n.newOrder ?: old.newOrder,
                n.orderCritical ?: old.orderCritical,
                n.orderWarning ?: old.orderWarning,
                n.refundReschedule ?: old.refundReschedule,
                n.waitlist ?: old.waitlist,
            )
            call.merchant.settings.preferences[call.membership.memberId] = merged
            ok(MerchantPreferencesPayload(merged, synced = true), "已保存")
        }

        router.get("$MC/me/operating-profile/") { call ->
            call.require("merchant.read")
            ok(profile(call.merchant))
        }

        router.patch("$MC/me/operating-profile/") { call ->
            requireOwnerEdit(call)
            val body = call.body<OperatingProfilePatchBody>()
            val store = call.merchant
            body.modules?.let { modules ->
                (modules - Seed.ALL_MODULES.toSet()).firstOrNull()?.let { throw Refusal(400, "未知模块: $it") }
                if (!modules.containsAll(CORE)) throw Refusal(400, "工作台与订单模块不可关闭")
                store.modules = Seed.ALL_MODULES.filter { it in modules }
            }
            body.defaultHome?.let { home ->
                if (home !in HOMES) throw Refusal(400, "默认首页无效")
                if (home == "resource-queue" && "resource_queue" !in store.modules) throw Refusal(400, "前台接待模块未开启")
                store.defaultHome = home
            }
            body.wizard?.get("multi_resource")?.let { store.settings.multiResource = it }
            state.audit(store, call.user.name, "profile.update", "修改经营设置", "模块 ${store.modules.size} 个，默认首页 ${store.defaultHome}")
            ok(profile(store), "已保存")
        }

        router.post("$MC/me/operating-profile/apply-profile-preset/") { call ->
            requireOwnerEdit(call)
            val body = call.body<OperatingProfilePresetApplyBody>()
            val preset = PRESETS.firstOrNull { it.preset.code == body.industry } ?: throw Refusal(400, "未知行业")
            val choices = preset.preset.venueModeChoices
            val venue = body.venueMode?.let { mode -> choices.firstOrNull { it.code == mode } ?: throw Refusal(400, "场地模式无效") }
            if (choices.isNotEmpty() && venue == null) throw Refusal(400, "请先选择场地模式")
            val store = call.merchant
            store.modules = Seed.ALL_MODULES.filter { it in preset.modules || (venue?.code == "table" && it == "walk_in") }
            store.defaultHome = venue?.defaultHome?.takeIf { it.isNotBlank() } ?: preset.home
            store.settings.industry = preset.preset.code
            store.settings.venueMode = venue?.code
            state.audit(store, call.user.name, "profile.preset", "应用行业预设", preset.preset.label + (venue?.let { " · ${it.label}" } ?: ""))
            ok(profile(store), "已应用")
        }

        router.get("$MC/email-settings/") { call ->
            requireOwner(call)
            val s = call.merchant.settings
            ok(EmailSettingsPayload(s.emailEnabled, s.emails))
        }

        router.patch("$MC/email-settings/") { call ->
            requireOwner(call)
            val body = call.body<EmailSettingsPatchBody>()
            val s = call.merchant.settings
            body.notifyEmails?.let { list ->
                list.firstOrNull { !EMAIL.matches(it) }?.let { throw Refusal(400, "邮箱格式不正确: $it") }
                s.emails = list.distinct()
            }
            body.enabled?.let { s.emailEnabled = it }
            if (s.emailEnabled && s.emails.isEmpty()) throw Refusal(400, "启用邮件通知需至少一个收件人")
            ok(EmailSettingsPayload(s.emailEnabled, s.emails), "已保存")
        }

        router.post("$MC/email-settings/test/") { call ->
            requireOwner(call)
            val s = call.merchant.settings
            val to = call.body<ChannelTestBody>().email?.trim()?.takeIf { it.isNotEmpty() } ?: s.emails.firstOrNull()
                ?: throw Refusal(400, "没有收件人")
            if (!EMAIL.matches(to)) throw Refusal(400, "邮箱格式不正确: $to")
            s.sentTests += "email:$to"
            done("测试邮件已发送")
        }

        router.get("$MC/sms-settings/") { call ->
            requireOwner(call)
            val s = call.merchant.settings
            ok(SmsSettingsPayload(s.smsEnabled, s.phones))
        }

        router.patch("$MC/sms-settings/") { call ->
            requireOwner(call)
            val body = call.body<SmsSettingsPatchBody>()
            val s = call.merchant.settings
            body.notifyPhones?.let { list ->
                list.firstOrNull { !PHONE.matches(it) }?.let { throw Refusal(400, "手机号格式不正确: $it") }
                s.phones = list.distinct()
            }
            body.enabled?.let { s.smsEnabled = it }
            if (s.smsEnabled && s.phones.isEmpty()) throw Refusal(400, "启用短信通知需至少一个手机号")
            ok(SmsSettingsPayload(s.smsEnabled, s.phones), "已保存")
        }

        router.post("$MC/sms-settings/test/") { call ->
            requireOwner(call)
            val s = call.merchant.settings
            val to = call.body<ChannelTestBody>().phone?.trim()?.takeIf { it.isNotEmpty() } ?: s.phones.firstOrNull()
                ?: throw Refusal(400, "没有手机号")
            if (!PHONE.matches(to)) throw Refusal(400, "手机号格式不正确: $to")
            s.sentTests += "sms:$to"
            done("测试短信已发送")
        }

        router.get("$MC/store-devices/") { call ->
            call.require("merchant.read")
            val role = call.query("role") ?: throw Refusal(400, "缺少设备角色")
            if (role !in setOf("kitchen", "broadcast", "cashier")) throw Refusal(400, "设备角色无效")
            val rows = call.merchant.settings.devices.filter { it.role == role }
            ok(StoreDevicesPayload(rows, rows.size))
        }

        router.get("$MC/hardware-subscription/") { call ->
            if (!call.membership.isOwner) throw Refusal(403, "仅店主可查看订阅详情")
            val s = call.merchant.settings
            val today = LocalDate.now()
            val paidLeft = s.paidThrough?.let { ChronoUnit.DAYS.between(today, it).toInt() }?.coerceAtLeast(0) ?: 0
            val trialLeft = s.trialEnds?.let { ChronoUnit.DAYS.between(today, it).toInt() }?.coerceAtLeast(0) ?: 0
            val active = paidLeft > 0 || trialLeft > 0
            ok(
                HardwareSubscriptionPayload(
                    status = if (paidLeft > 0) "paid" else if (trialLeft > 0) "trial" else "expired",
                    accessActive = active,
                    trialDaysLeft = trialLeft,
                    paidDaysLeft = paidLeft,
                    paidThrough = s.paidThrough?.toString(),
                    hasPairedHardware = s.devices.isNotEmpty(),
                    billingHint = if (active) null else "硬件服务已到期，请联系服务商续费",
                ),
            )
        }

        router.get("/public/help-documents/", auth = false) { _ ->
            ok(HelpDocumentsPayload(DOCUMENTS.map { HelpDocumentItem(it.id, it.title, it.summary, it.category, publishedAt = it.publishedAt) }, DOCUMENTS.size))
        }

        router.get("/public/help-documents/{id}/", auth = false) { call ->
            val id = call.intParam("id")
            ok(DOCUMENTS.firstOrNull { it.id == id } ?: throw Refusal(404, "文档不存在"))
        }
    }

    private fun prefs(call: Call) = call.merchant.settings.preferences[call.membership.memberId] ?: DEFAULT_PREFS

    private fun requireOwner(call: Call) {
        if (!call.membership.isOwner) throw Refusal(403, "仅店主可设置通知渠道")
    }

    private fun requireOwnerEdit(call: Call) {
        if (call.membership.role != "owner") throw Refusal(403, "仅店主可修改经营设置")
        call.require("merchant.profile_edit")
    }

    private fun profile(store: MerchantStore): OperatingProfilePayload {
        val s = store.settings
        return OperatingProfilePayload(
            modules = store.modules,
            defaultHome = store.defaultHome,
            labels = store.labels,
            optionalModules = Seed.ALL_MODULES - CORE.toSet(),
            wizard = mapOf("multi_resource" to s.multiResource),
            profilePresets = PRESETS.map { it.preset },
            profileIndustry = s.industry,
            venueMode = s.venueMode,
        )
    }

    /** Seeds each store's devices, subscription and the main store's industry. */
    private fun seed(state: StandInState) {
        state.merchants[Seed.MAIN_STORE]?.settings?.apply {
            industry = "banquet"
            venueMode = "hall"
            devices += StoreDeviceRow(state.nextId(), "后厨打印机 1", "online", "kitchen")
            devices += StoreDeviceRow(state.nextId(), "后厨打印机 2", "offline", "kitchen")
            devices += StoreDeviceRow(state.nextId(), "前台播报音箱", "online", "broadcast")
            paidThrough = LocalDate.now().plusDays(90)
        }
        state.merchants[Seed.SECOND_STORE]?.settings?.apply {
            devices += StoreDeviceRow(state.nextId(), "南店打印机", "online", "kitchen")
            trialEnds = LocalDate.now().plusDays(10)
        }
    }
}

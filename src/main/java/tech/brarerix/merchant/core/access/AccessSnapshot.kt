/*
 * Wraps a possibly null AccessResponse and works out, on every read, the merchant's names, role,
 * modules, permissions and capabilities, turning missing data into empty strings, sets or maps.
 * Most visibility and edit flags pair a module check with a permission check. Role flags combine
 * the role, the permission template and owner status. visibleTabs builds the bottom tab list from
 * those flags, and defaultTab picks a landing tab from the role and the profile's defaultHome,
 * then falls back to a visible tab. Nothing is cached, so each getter recomputes its value from
 * raw.
 */
package tech.brarerix.merchant.core.access

import tech.brarerix.merchant.core.models.AccessResponse
import tech.brarerix.merchant.core.models.MerchantStoreSummary

/**
 * Equality, hashCode and copy depend only on raw, because it is the sole constructor property.
 */
data class AccessSnapshot(private val raw: AccessResponse?) {

    val merchantNameZh: String get() = raw?.merchantNameZh.orEmpty()
    /**
     * A null Ug name falls back to the Chinese name here, and displayName also covers a blank one.
     */
    val merchantNameUg: String get() = raw?.merchantNameUg ?: merchantNameZh
    val merchantIcon: String? get() = raw?.merchantIcon
    val role: String get() = raw?.role.orEmpty()
    val roleLabel: String get() = raw?.roleLabel.orEmpty()
    /** 权限模板码（去首尾空白）；为空时回退 role。 */
    val permissionTemplate: String
        get() = raw?.permissionTemplate?.trim()?.takeIf { it.isNotBlank() } ?: role
    val operatorName: String? get() = raw?.operatorName
    /**
     * Uses "dashboard" when the profile or its defaultHome is missing, so defaultTab always has a
     * home value to map.
     */
    val defaultHome: String get() = raw?.operatingProfile?.defaultHome ?: "dashboard"

    /**
     * The list is rebuilt as a set on each access, so duplicate module codes collapse and lookups
     * are exact and case-sensitive.
     */
    private val modules: Set<String>
        get() = raw?.operatingProfile?.modules?.toSet() ?: emptySet()
    private val permissions: Set<String>
        get() = raw?.permissions?.toSet() ?: emptySet()
    private val capabilities: Map<String, Boolean>
        get() = raw?.capabilities ?: emptyMap()

    fun hasModule(code: String): Boolean = modules.contains(code)
    fun hasPermission(code: String): Boolean = permissions.contains(code)
    /**
     * A capability counts only when it is mapped to true, so missing, null and false all give
     * false.
     */
    fun hasCapability(code: String): Boolean = capabilities[code] == true

    val showDashboard: Boolean get() = hasModule("dashboard") && hasPermission("merchant.read")
    val showOrders: Boolean get() = hasModule("orders") && hasPermission("order.read")
    /** 纯堂食不走预约档期 Tab，改用前台 Frontdesk。 */
    val showBooking: Boolean
        get() = hasModule("booking_timeline") && hasPermission("booking.read") && !isDineInPrimary
    /**
     * Same check as showBooking but without the dine-in exclusion, so dine-in-only stores can
     * still manage booking resources and write bookings.
     */
    val canManageBookingResources: Boolean
        get() = hasModule("booking_timeline") && hasPermission("booking.read")
    val showHallFrontdesk: Boolean
        get() = hasModule("resource_queue") &&
            (hasPermission("order.read") || hasPermission("booking.read"))
    val showFrontdesk: Boolean
        get() = showHallFrontdesk || (isDineInPrimary && showWalkIn)
    val showServices: Boolean get() = hasModule("services") && hasPermission("merchant.read")
    val showPackages: Boolean get() = hasModule("packages") && hasPermission("merchant.read")
    val showFinance: Boolean get() = hasModule("earnings") && hasPermission("finance.read")
    val showReports: Boolean get() = hasModule("reports") && hasPermission("order.read")
    val showLoyalty: Boolean get() = hasModule("loyalty") && hasPermission("loyalty.view")
    val showTeam: Boolean get() = hasModule("team") && hasPermission("member.read")
    val showMenu: Boolean get() = hasModule("menu") && hasPermission("merchant.read")
    /** 餐饮经营指标卡片：启用菜单、后厨或开单任一模块即展示。 */
    val showDiningMetrics: Boolean
        get() = hasModule("menu") || hasModule("kitchen") || hasModule("walk_in")
    /** 纯堂食主营：启用开单（walk_in）且未启用资源排队（resource_queue）。 */
    val isDineInPrimary: Boolean get() = hasModule("walk_in") && !hasModule("resource_queue")
    /**
     * 收银引导卡（POS 工具 / 结账流程说明 / 下班反结账）：店主、店长（角色或模板）或收银模板可见。
     */
    val showCashierGuide: Boolean
        get() = isOwner || role.equals("manager", true) ||
            permissionTemplate.equals("manager", true) || isCashierTemplate

    /** 模块可见 + 权限通过才展示编辑入口。 */
    val canWriteMenu: Boolean get() = showMenu && hasPermission("booking.write")
    val canWriteServices: Boolean get() = showServices && hasPermission("service.manage")
    val canWritePackages: Boolean get() = showPackages && hasPermission("package.manage")
    val showProfile: Boolean get() = hasPermission("merchant.read")
    val canEditProfile: Boolean get() = hasPermission("merchant.profile_edit")
    /** 流量看板（曝光/点击）。 */
    val showTraffic: Boolean get() = hasPermission("merchant.read") || hasPermission("merchant.profile_edit")
    val showMedia: Boolean get() = hasModule("media") && hasPermission("merchant.profile_edit")
    /** 收款码页：需 merchant.read。 */
    val showStoreQr: Boolean get() = hasPermission("merchant.read")

    /** 现场开单：walk_in 模块 + 看单权限 + 预约读权限。 */
    val showWalkIn: Boolean
        get() = hasModule("walk_in") &&
            hasPermission("order.read") &&
            hasPermission("booking.read")
    val showPrepList: Boolean get() = hasModule("kitchen") && hasPermission("booking.read")
    /** 后厨看板：启用 kitchen + 预约读权限。 */
    val showKitchenBoard: Boolean get() = hasModule("kitchen") && hasPermission("booking.read")
    /** POS 库存临界面板：启用 inventory + 预约读权限。 */
    val showInventory: Boolean get() = hasModule("inventory") && hasPermission("booking.read")
    /** 库存编辑：模块 + 预约写权限。 */
    val canWriteInventory: Boolean get() = showInventory && hasPermission("booking.write")
    /** 评价只读视图：启用 reviews + merchant.read。 */
    val showReviews: Boolean get() = hasModule("reviews") && hasPermission("merchant.read")
    /** 回复评价：模块 + merchant.profile_edit。 */
    val canReplyReviews: Boolean get() = showReviews && hasPermission("merchant.profile_edit")
    /** 婚礼方案与宴会套餐类入口：对应模块 + order.read。 */
    val showWeddingPlans: Boolean get() = hasModule("wedding_plan") && hasPermission("order.read")
    val showWallCohost: Boolean get() = hasModule("banquet_pack") && hasPermission("order.read")
    val showHostPartner: Boolean get() = hasModule("banquet_pack") && hasPermission("order.read")
    val showWallLease: Boolean get() = hasModule("banquet_pack") && hasPermission("order.read")
    /** 审计日志：需 audit.read。 */
    val showAudit: Boolean get() = hasPermission("audit.read")
    val showInvites: Boolean get() = hasPermission("member.manage")
    val canManageMembers: Boolean get() = hasPermission("member.manage")
    val canWithdraw: Boolean get() = hasPermission("finance.withdraw")
    val canWriteBooking: Boolean get() = canManageBookingResources && hasPermission("booking.write")
    /** 能选默认落点页/标签：店主且有 merchant.profile_edit。 */
    val canEditOperatingProfile: Boolean get() = isOwner && hasPermission("merchant.profile_edit")
    /**
     * The owner role is matched exactly and with case, while the manager, finance and cashier
     * checks elsewhere ignore case.
     */
    val isOwner: Boolean get() = raw?.isOwner == true || role == "owner"
    val availableStores: List<MerchantStoreSummary> get() = raw?.availableStores ?: emptyList()
    /**
     * A store list that is absent or has one entry both count as single-store.
     */
    val hasMultipleStores: Boolean get() = availableStores.size > 1
    val canWriteLoyalty: Boolean get() = showLoyalty && hasPermission("loyalty.edit")
    val canAdjustLoyalty: Boolean get() = showLoyalty && hasPermission("loyalty.adjust")

    /** 老板经营首页：店主或有营收权限（earnings）时展示。 */
    val showsBossMoneyHome: Boolean get() = isOwner || showFinance

    /** 下班反结账入口：店主/有营收权限者/财务 + “摊主店长”（manager 但无 earnings）。 */
    val showsCloseoutHome: Boolean get() = isOwner || showFinance || role.equals("finance", true) ||
        showsFieldCloseoutHome

    /** “摊主店长”：manager 但无 earnings 且非店主——下班复核/反结账卡的展示条件。 */
    val showsFieldCloseoutHome: Boolean
        get() = role.equals("manager", true) && !showFinance && !isOwner

    /** “更多”总览的经营型布局：店主/有营收权限者/店长/财务。 */
    val prefersBossMoreLayout: Boolean
        get() = isOwner || showFinance || role.equals("manager", true) || role.equals("finance", true)

    /** 现场岗位（前台/收银/服务员等）：Home 自动落在前台。 */
    fun isFloorStaffRole(): Boolean {
        // Both the role and the permission template are lowercased and checked. A role of
        // "manager" with template "Cashier" still counts as floor staff.
        val floorRoles = setOf(
            "reception", "frontdesk", "waiter", "cashier",
            "floor_staff", "photographer",
        )
        return floorRoles.contains(role.lowercase()) ||
            floorRoles.contains(permissionTemplate.lowercase())
    }

    /** 权限模板或角色为收银。 */
    val isCashierTemplate: Boolean
        get() = permissionTemplate.equals("cashier", true) || role.equals("cashier", true)

    /** 收银设备门禁：模板收银即需要。 */
    val needsCashierDeviceGate: Boolean get() = isCashierTemplate

    /** 默认落看板的角色：店主、财务，或有营收权限的店长。 */
    private val prefersBossDashboardHome: Boolean
        get() = isOwner || role.equals("finance", true) ||
            (role.equals("manager", true) && showFinance)

    /**
     * 「更多」里的现场操作入口：前台岗位底 Tab 已有前台接待时，“更多 → 前台接待/到店接待”为重复入口——隐藏。
     * 收银（无前台 Tab）等仍须在更多里看到到店接待。
     */
    val showsMoreFieldOpsDuplicates: Boolean
        get() = isDineInPrimary || !isFloorStaffRole() || !showHallFrontdesk

    /** “更多”里的快捷开单入口：纯堂食已有开单前台、现场岗已有前台 Tab 时不重复展示。 */
    val showsMoreWalkInEntry: Boolean
        get() = showWalkIn && !(isDineInPrimary && showFrontdesk) &&
            (!isFloorStaffRole() || !showHallFrontdesk)

    /** “更多 → 经营核心”：与经营型布局同条件。 */
    val showsMoreBusinessCore: Boolean get() = prefersBossMoreLayout

    /** “更多 → 增长套件”：与经营核心同条件。 */
    val showsMoreGrowthAddons: Boolean get() = prefersBossMoreLayout

    /** Bottom tabs in fixed order; “更多” is always present. */
    val visibleTabs: List<MainTab>
        get() = buildList {
            // Tabs are added in enum order, so the list order never depends on the operating
            // profile.
            if (showDashboard) add(MainTab.Dashboard)
            if (showOrders) add(MainTab.Orders)
            if (showBooking) add(MainTab.Booking)
            if (showFrontdesk) add(MainTab.Frontdesk)
            // More is added unconditionally, so the list is never empty and defaultTab's last
            // fallback is always visible.
            add(MainTab.More)
        }

    /**
     * 默认首页：先看角色——老板/店长/财务 → 看板；
     * 现场岗（前台/收银/服务员）→ 前台执勤首页。落点时若该 Tab 被权限隐藏，
     * 退到下一个可见 Tab（最坏落“更多”）。
     */
    val defaultTab: MainTab
        get() {
            // Yields null when the role's preferred tab is hidden, which lets the profile home
            // decide next.
            val roleHomeTab = when {
                prefersBossDashboardHome ->
                    if (showDashboard) MainTab.Dashboard else null
                isFloorStaffRole() ->
                    if (showFrontdesk) MainTab.Frontdesk
                    else if (showOrders) MainTab.Orders
                    else null
                role.equals("manager", true) ->
                    if (showDashboard) MainTab.Dashboard else null
                else -> null
            }
            // Only three defaultHome values map to a tab. Any other value gives null, and the role
            // tab or Dashboard is then used.
            val profileHomeTab = when (defaultHome) {
                "dashboard" -> MainTab.Dashboard
                "orders" -> MainTab.Orders
                "resource-queue" -> MainTab.Frontdesk
                else -> null
            }
            // This is the result when defaultHome is unrecognised, because the override block
            // below is skipped.
            var target = roleHomeTab ?: profileHomeTab ?: MainTab.Dashboard
            // For a recognised defaultHome, the profile usually wins. For example, an owner with
            // Dashboard visible and defaultHome "orders" gets Orders. Floor staff whose role tab
            // is Frontdesk keep Frontdesk when defaultHome is "dashboard". Otherwise
            // profileHomeTab replaces the role tab.
            if (defaultHome in listOf("dashboard", "orders", "resource-queue")) {
                target = when {
                    prefersBossDashboardHome && showDashboard && defaultHome == "orders" -> MainTab.Orders
                    prefersBossDashboardHome && showDashboard -> MainTab.Dashboard
                    roleHomeTab == MainTab.Frontdesk && defaultHome == "dashboard" ->
                        MainTab.Frontdesk
                    else -> profileHomeTab ?: roleHomeTab ?: MainTab.Dashboard
                }
            }
            // If the target is hidden, the first visible tab in the order Frontdesk, Orders,
            // Dashboard, More is used. For example, with a hidden Dashboard and tabs [Orders,
            // More], the result is Orders.
            val visible = visibleTabs.toSet()
            return if (target in visible) target
            else listOf(MainTab.Frontdesk, MainTab.Orders, MainTab.Dashboard, MainTab.More)
                .firstOrNull { it in visible } ?: MainTab.More
        }

    /**
     * When Ug is preferred but the Ug name is blank, which happens when the Chinese name is also
     * empty, the Chinese name is returned.
     */
    fun displayName(preferUg: Boolean = false): String =
        if (preferUg) merchantNameUg.ifBlank { merchantNameZh } else merchantNameZh

    private val profileLabels: Map<String, String>
        get() = raw?.operatingProfile?.labels ?: emptyMap()

    /**
     * Whitespace-only or empty labels count as absent, so callers move on to their fallbacks.
     */
    fun profileLabel(key: String): String? =
        profileLabels[key]?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Prefers the singular label and then the plural; resourcePluralLabel checks them in the
     * reverse order.
     */
    fun resourceLabel(fallback: String = "厅/资源"): String =
        profileLabel("resource") ?: profileLabel("resource_plural") ?: fallback

    fun resourcePluralLabel(fallback: String = resourceLabel()): String =
        profileLabel("resource_plural") ?: profileLabel("resource") ?: fallback

    /**
     * Without a resource_scope label, builds "负责" followed by resourceLabel, passing this fallback
     * on to it.
     */
    fun resourceScopeLabel(fallback: String = "负责厅/资源"): String =
        profileLabel("resource_scope") ?: "负责${resourceLabel(fallback)}"

    fun queueTitle(fallback: String): String =
        profileLabel("queue_title") ?: profileLabel("queue_nav") ?: fallback

    fun bookingResourcesSection(fallback: String = "预约资源"): String =
        profileLabel("booking_resources_section") ?: fallback

    val resourceScopeLimited: Boolean get() = raw?.resourceScopeLimited == true

    /**
     * A dash_scope_limited label always wins. Otherwise, with resourceScopeLimited and a resource
     * label of "厅", this gives "仅显示您负责厅范围内的订单"; when the scope is unlimited, it gives an empty
     * string.
     */
    fun orderScopeHint(fallback: String = "仅显示您负责范围内的订单"): String =
        profileLabel("dash_scope_limited")
            ?: if (resourceScopeLimited) "仅显示您${resourceScopeLabel()}范围内的订单" else ""
}

// Stand-in for the merchant-console server, which can't be had here: the seed stores and users
// loaded at start. Areas seed their own per-store data in their install().
package tech.brarerix.merchant.standin

object Seed {
    const val OWNER_PHONE = "13800000001"
    const val STAFF_PHONE = "13800000002"
    const val MAIN_STORE = 101
    const val SECOND_STORE = 102

    /** The module codes the app gates on (core/access/AccessSnapshot.kt). */
    val ALL_MODULES = listOf(
        "dashboard", "orders", "booking_timeline", "resource_queue", "walk_in", "services", "packages",
        "menu", "kitchen", "inventory", "loyalty", "team", "earnings", "reports", "reviews", "media",
        "wedding_plan", "banquet_pack",
    )

    /** The permission codes the app checks. */
    val ALL_PERMISSIONS = setOf(
        "merchant.read", "merchant.profile_edit", "order.read", "booking.read", "booking.write",
        "service.manage", "package.manage", "finance.read", "finance.withdraw", "loyalty.view",
        "loyalty.edit", "loyalty.adjust", "member.read", "member.manage", "audit.read",
    )

    fun load(state: StandInState) {
        val labels = mapOf("resource" to "宴会厅", "resource_plural" to "宴会厅")
        state.merchants[MAIN_STORE] = MerchantStore(MAIN_STORE, "锦华宴会中心", "Jinhua Ziyapet Merkizi", ALL_MODULES, labels = labels, businessType = "banquet")
        state.merchants[SECOND_STORE] = MerchantStore(SECOND_STORE, "锦华宴会中心（南店）", null, ALL_MODULES, labels = labels, businessType = "banquet")

        val owner = Membership(state.nextId(), "owner", "店主", ALL_PERMISSIONS, isOwner = true, template = "owner", templateLabel = "店主")
        state.users += StandInUser(
            id = 1,
            phone = OWNER_PHONE,
            name = "陈店主",
            memberships = mutableMapOf(MAIN_STORE to owner, SECOND_STORE to owner.copy(memberId = state.nextId())),
            currentMerchantId = MAIN_STORE,
        )
        state.users += StandInUser(
            id = 2,
            phone = STAFF_PHONE,
            name = "李前台",
            memberships = mutableMapOf(
                MAIN_STORE to Membership(
                    memberId = state.nextId(),
                    role = "reception",
                    roleLabel = "前台",
                    permissions = setOf("merchant.read", "order.read", "booking.read", "booking.write"),
                    template = "reception",
                    templateLabel = "前台接待",
                    modules = setOf("dashboard", "orders", "booking_timeline", "resource_queue", "walk_in"),
                ),
            ),
            currentMerchantId = MAIN_STORE,
        )
    }
}

// Stand-in for the merchant-console server, which can't be had here: each store's members (the
// users who hold a place in it), the permission catalog, invites and their acceptance, and the
// audit log that the store's actions write.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.AcceptInviteBody
import tech.brarerix.merchant.core.models.AcceptInviteResponse
import tech.brarerix.merchant.core.models.AuditLogItem
import tech.brarerix.merchant.core.models.AuditLogsPayload
import tech.brarerix.merchant.core.models.InviteCreateBody
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.models.InviteQRBody
import tech.brarerix.merchant.core.models.InviteQRResponse
import tech.brarerix.merchant.core.models.InvitesPayload
import tech.brarerix.merchant.core.models.MemberUpdateBody
import tech.brarerix.merchant.core.models.MembersPayload
import tech.brarerix.merchant.core.models.PermissionCatalogGroup
import tech.brarerix.merchant.core.models.PermissionCatalogItem
import tech.brarerix.merchant.core.models.PermissionCatalogPayload
import tech.brarerix.merchant.core.models.TeamMember
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class StoredInvite(
    val id: Int,
    val code: String,
    val role: String,
    val expiresAt: LocalDateTime,
    val maxUses: Int,
    var useCount: Int = 0,
    var revoked: Boolean = false,
) {
    val status: String
        get() = when {
            revoked -> "revoked"
            expiresAt.isBefore(LocalDateTime.now()) -> "expired"
            useCount >= maxUses -> "used_up"
            else -> "active"
        }
}

class TeamBook {
    val names = HashMap<Int, String>()
    val inactive = HashSet<Int>()
    val invites = mutableListOf<StoredInvite>()
    val logs = mutableListOf<AuditLogItem>()
}

val MerchantStore.teamBook: TeamBook get() = area { TeamBook() }

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/** Writes one audit entry for the store, newest first. */
fun StandInState.audit(store: MerchantStore, operator: String?, action: String, label: String, summary: String) {
    store.teamBook.logs.add(0, AuditLogItem(nextId(), action, label, summary, operator, LocalDateTime.now().format(TIME)))
}

object TeamRoutes : Area {
    private val ROLE_LABELS = mapOf("owner" to "主账号", "manager" to "经理", "staff" to "员工", "finance" to "财务", "reception" to "前台")
    private val STAFF_PERMISSIONS = setOf("merchant.read", "order.read", "booking.read", "booking.write")

    private val CATALOG = listOf(
        PermissionCatalogGroup("store", "门店", items = listOf(item("merchant.read", "查看门店"), item("merchant.profile_edit", "编辑门店资料"))),
        PermissionCatalogGroup("orders", "订单与预约", items = listOf(item("order.read", "查看订单"), item("booking.read", "查看预约"), item("booking.write", "管理预约"))),
        PermissionCatalogGroup("catalog", "服务与套餐", items = listOf(item("service.manage", "管理服务"), item("package.manage", "管理套餐"))),
        PermissionCatalogGroup("finance", "财务", items = listOf(item("finance.read", "查看财务"), item("finance.withdraw", "提现"))),
        PermissionCatalogGroup("loyalty", "会员", items = listOf(item("loyalty.view", "查看会员"), item("loyalty.edit", "编辑会员"), item("loyalty.adjust", "调整积分"))),
        PermissionCatalogGroup("team", "团队", items = listOf(item("member.read", "查看成员"), item("member.manage", "管理成员"), item("audit.read", "查看操作日志"))),
    )
    private val KNOWN = CATALOG.flatMap { g -> g.items.map { it.key } }.toSet()

    private fun item(key: String, label: String) = PermissionCatalogItem(key, label)

    override fun install(router: Router, state: StandInState) {
        seed(state)

        router.get("$MC/members/") { call ->
            call.require("member.read")
            ok(MembersPayload(members(state, call.merchant)))
        }

        router.patch("$MC/members/{id}/") { call ->
            call.require("member.manage")
            val (user, member) = member(state, call.merchantId, call.intParam("id"))
            if (member.isOwner) throw Refusal(403, "店主账号不可编辑")
            val body = call.body<MemberUpdateBody>()
            val role = body.role ?: member.role
            val label = ROLE_LABELS[role] ?: throw Refusal(400, "角色无效")
            val granted = body.grantedPermissions?.toSet() ?: member.permissions
            (granted - KNOWN).firstOrNull()?.let { throw Refusal(400, "未知权限: $it") }
            user.memberships[call.merchantId] = member.copy(role = role, roleLabel = label, permissions = granted)
            val book = call.merchant.teamBook
            body.displayName?.trim()?.takeIf { it.isNotEmpty() }?.let { book.names[member.memberId] = it }
            when (body.isActive) {
                false -> book.inactive += member.memberId
                true -> book.inactive -= member.memberId
                null -> Unit
            }
            state.audit(call.merchant, call.user.name, "member.update", "修改成员", "修改成员 ${nameOf(book, user, member)}")
            ok(members(state, call.merchant).first { it.id == member.memberId })
        }

        router.delete("$MC/members/{id}/") { call ->
            call.require("member.manage")
            val (user, member) = member(state, call.merchantId, call.intParam("id"))
            if (member.isOwner) throw Refusal(403, "店主账号不可停用")
            val book = call.merchant.teamBook
            book.inactive += member.memberId
            state.audit(call.merchant, call.user.name, "member.deactivate", "停用成员", "停用成员 ${nameOf(book, user, member)}")
            done("已停用")
        }

        router.get("$MC/permission-catalog/") { call ->
            call.require("member.read")
            ok(PermissionCatalogPayload(CATALOG))
        }

        router.get("$MC/members/invites/") { call ->
            call.require("member.manage")
            ok(InvitesPayload(call.merchant.teamBook.invites.map(::view)))
        }

        router.post("$MC/members/invites/") { call ->
            call.require("member.manage")
            val body = call.body<InviteCreateBody>()
            if (body.role !in ROLE_LABELS) throw Refusal(400, "角色无效")
            if (body.role == "owner" && !call.membership.isOwner) throw Refusal(403, "仅店主可邀请主账号")
            if (body.expiresHours !in 1..720) throw Refusal(400, "有效小时需在 1 到 720 之间")
            if (body.maxUses !in 1..100) throw Refusal(400, "可用次数需在 1 到 100 之间")
            val invite = StoredInvite(state.nextId(), newCode(state), body.role, LocalDateTime.now().plusHours(body.expiresHours.toLong()), body.maxUses)
            call.merchant.teamBook.invites += invite
            state.audit(call.merchant, call.user.name, "invite.create", "创建邀请码", "邀请码 ${invite.code}")
            ok(view(invite), "已创建邀请码")
        }

        router.post("$MC/members/invites/{id}/revoke/") { call ->
            call.require("member.manage")
            val invite = call.merchant.teamBook.invites.firstOrNull { it.id == call.intParam("id") } ?: throw Refusal(404, "邀请码不存在")
            if (invite.revoked) throw Refusal(400, "邀请码已撤销")
            invite.revoked = true
            state.audit(call.merchant, call.user.name, "invite.revoke", "撤销邀请码", "邀请码 ${invite.code}")
            done("已撤销")
        }

        router.post("$MC/members/invites/qrcode/") { call ->
            call.require("member.manage")
            val code = call.body<InviteQRBody>().code.trim()
            val invite = call.merchant.teamBook.invites.firstOrNull { it.code.equals(code, ignoreCase = true) } ?: throw Refusal(404, "邀请码不存在")
            if (invite.status != "active") throw Refusal(400, "邀请码已失效")
            ok(InviteQRResponse(invite.code, ROLE_LABELS[invite.role], invite.expiresAt.format(TIME), qrPngBase64(invite.code)))
        }

        router.post("$MC/members/invites/accept/") { call ->
            val body = call.body<AcceptInviteBody>()
            val code = body.code.trim()
            val (store, invite) = state.merchants.values.firstNotNullOfOrNull { store ->
                store.teamBook.invites.firstOrNull { it.code.equals(code, ignoreCase = true) }?.let { store to it }
            } ?: throw Refusal(404, "邀请码无效")
            when (invite.status) {
                "revoked" -> throw Refusal(400, "邀请码已撤销")
                "expired" -> throw Refusal(400, "邀请码已过期")
                "used_up" -> throw Refusal(400, "邀请码已用完")
            }
            if (store.id in call.user.memberships) throw Refusal(400, "您已是该门店成员")
            val owner = invite.role == "owner"
            call.user.memberships[store.id] = Membership(
                memberId = state.nextId(),
                role = invite.role,
                roleLabel = ROLE_LABELS.getValue(invite.role),
                permissions = if (owner) Seed.ALL_PERMISSIONS else STAFF_PERMISSIONS,
                isOwner = owner,
            )
            body.displayName?.trim()?.takeIf { it.isNotEmpty() }?.let { store.teamBook.names[call.user.memberships.getValue(store.id).memberId] = it }
            invite.useCount++
            state.audit(store, call.user.name, "invite.accept", "接受邀请", "${call.user.name} 通过邀请码 ${invite.code} 加入")
            ok(AcceptInviteResponse(store.id, store.nameZh), "已加入门店")
        }

        router.get("$MC/audit-logs/") { call ->
            call.require("audit.read")
            val limit = call.intQuery("limit", 50)
            val offset = call.intQuery("offset", 0)
            if (limit !in 1..200 || offset < 0) throw Refusal(400, "分页参数无效")
            val logs = call.merchant.teamBook.logs
            ok(AuditLogsPayload(logs.drop(offset).take(limit), logs.size, offset, limit))
        }
    }

    private fun members(state: StandInState, store: MerchantStore): List<TeamMember> {
        val book = store.teamBook
        return state.users.mapNotNull { user ->
            val m = user.memberships[store.id] ?: return@mapNotNull null
            TeamMember(
                id = m.memberId,
                userId = user.id,
                role = m.role,
                roleLabel = m.roleLabel,
                displayName = nameOf(book, user, m),
                phone = user.phone,
                isActive = m.memberId !in book.inactive,
                isOwner = m.isOwner,
                grantedPermissions = m.permissions.sorted(),
            )
        }
    }

    private fun member(state: StandInState, merchantId: Int, memberId: Int): Pair<StandInUser, Membership> =
        state.users.firstNotNullOfOrNull { user -> user.memberships[merchantId]?.takeIf { it.memberId == memberId }?.let { user to it } }
            ?: throw Refusal(404, "成员不存在")

    private fun nameOf(book: TeamBook, user: StandInUser, m: Membership) = book.names[m.memberId] ?: user.name

    private fun view(invite: StoredInvite) = InviteItem(
        id = invite.id,
        code = invite.code,
        role = invite.role,
        roleLabel = ROLE_LABELS[invite.role].orEmpty(),
        expiresAt = invite.expiresAt.format(TIME),
        maxUses = invite.maxUses,
        useCount = invite.useCount,
        isRevoked = invite.revoked,
        status = invite.status,
        statusLabel = mapOf("revoked" to "已撤销", "expired" to "已过期", "used_up" to "已用完", "active" to "有效").getValue(invite.status),
    )

    private fun newCode(state: StandInState): String {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..8).map { letters.random() }.joinToString("")
            if (state.merchants.values.none { s -> s.teamBook.invites.any { it.code == code } }) return code
        }
    }

    /** Seeds: an open invite per store, and past actions in each store's log (60 in the main one). */
    private fun seed(state: StandInState) {
        val week = LocalDateTime.now().plusDays(7)
        state.merchants[Seed.MAIN_STORE]?.teamBook?.invites?.add(StoredInvite(state.nextId(), "JHSTAFF1", "staff", week, 3, useCount = 1))
        state.merchants[Seed.SECOND_STORE]?.teamBook?.invites?.add(StoredInvite(state.nextId(), "NANDIAN8", "staff", week, 5))
        val actions = listOf("auth.login" to "登录后台", "order.confirm" to "确认订单", "order.checkout" to "订单结算", "device.pair" to "绑定设备")
        state.merchants[Seed.MAIN_STORE]?.let { store ->
            repeat(60) { i ->
                val (action, label) = actions[i % actions.size]
                store.teamBook.logs += AuditLogItem(state.nextId(), action, label, "$label #${60 - i}", "陈店主", LocalDateTime.now().minusHours(i.toLong()).format(TIME))
            }
        }
        state.merchants[Seed.SECOND_STORE]?.let { store ->
            store.teamBook.logs += AuditLogItem(state.nextId(), "store.open", "南店开业", "南店开业登记", "陈店主", LocalDateTime.now().minusDays(1).format(TIME))
        }
    }
}

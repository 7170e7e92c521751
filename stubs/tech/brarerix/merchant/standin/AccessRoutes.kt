// Stand-in for the merchant-console server, which can't be had here: the signed-in user's access
// to the current store, and the store switch.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.AccessResponse
import tech.brarerix.merchant.core.models.MerchantStoreSummary
import tech.brarerix.merchant.core.models.OperatingProfile
import tech.brarerix.merchant.core.models.StoreSwitchBody

object AccessRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        router.get("$MC/me/access/") { call -> ok(access(state, call.user, call.merchantId)) }

        router.post("$MC/me/stores/switch/") { call ->
            val target = call.body<StoreSwitchBody>().merchantId
            if (target !in call.user.memberships) throw Refusal(403, "无权访问该门店")
            call.user.currentMerchantId = target
            ok(access(state, call.user, target), "已切换门店")
        }
    }

    fun access(state: StandInState, user: StandInUser, merchantId: Int): AccessResponse {
        val store = state.merchant(merchantId)
        val member = user.memberships.getValue(merchantId)
        return AccessResponse(
            merchantId = store.id,
            merchantNameZh = store.nameZh,
            merchantNameUg = store.nameUg,
            role = member.role,
            roleLabel = member.roleLabel,
            isOwner = member.isOwner,
            permissions = member.permissions.sorted(),
            permissionTemplate = member.template,
            permissionTemplateLabel = member.templateLabel,
            allowedResourceIds = member.allowedResourceIds,
            resourceScopeLimited = member.allowedResourceIds.isNotEmpty(),
            operatingProfile = OperatingProfile(
                modules = store.modules.filter { member.modules == null || it in member.modules },
                defaultHome = store.defaultHome,
                labels = store.labels,
                businessType = store.businessType,
            ),
            operatorName = user.name,
            memberId = member.memberId,
            availableStores = user.memberships.map { (id, m) ->
                MerchantStoreSummary(id, state.merchant(id).nameZh, m.role, m.roleLabel, m.isOwner, isCurrent = id == merchantId)
            },
        )
    }
}

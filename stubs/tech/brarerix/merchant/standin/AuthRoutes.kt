// Stand-in for the merchant-console server, which can't be had here: sign-in by SMS code, the
// WeChat sign-in stand-in, token refresh and push device registration.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.MobileAuthResponse
import tech.brarerix.merchant.core.models.MobileLoginBody
import tech.brarerix.merchant.core.models.MobileSendCodeBody
import tech.brarerix.merchant.core.models.PushDeviceRegisterBody
import tech.brarerix.merchant.core.models.PushDeviceRegisterResponse
import tech.brarerix.merchant.core.models.PushDeviceUnregisterBody
import tech.brarerix.merchant.core.models.WeChatLoginBody
import tech.brarerix.merchant.core.models.WeChatLoginPayload
import tech.brarerix.merchant.core.network.TokenRefreshBody
import tech.brarerix.merchant.core.network.TokenRefreshResponse

object AuthRoutes : Area {
    private val PHONE = Regex("^1\\d{10}$")

    override fun install(router: Router, state: StandInState) {
        router.post("$V1/auth/mobile/send-code/", auth = false) { call ->
            val phone = checkPhone(call.body<MobileSendCodeBody>().phone)
            state.issueSmsCode(phone)
            done("验证码已发送")
        }

        router.post("$V1/auth/mobile/login/", auth = false) { call ->
            val body = call.body<MobileLoginBody>()
            val phone = checkPhone(body.phone)
            state.consumeSmsCode(phone, body.code)
            val user = state.userByPhone(phone) ?: throw Refusal(403, "该手机号未开通商户后台")
            ok(MobileAuthResponse(state.issueAccess(user.id), state.issueRefresh(user.id), user.id, phoneBound = true))
        }

        // Bare replies, refusals included (network.md 6a). A code in state.weChatCodes signs its user
        // in; another code needs the phone and SMS code, and is then bound to that phone's user.
        router.post("$V1/wechat/mobile/oauth/login/", auth = false) { call ->
            try {
                val body = call.body<WeChatLoginBody>()
                val known = state.weChatCodes[body.code]?.let(state::userById)
                val user = when {
                    known != null -> known
                    body.phone.isNullOrBlank() || body.smsCode.isNullOrBlank() ->
                        return@post bare(WeChatLoginPayload(success = false, requirePhoneVerify = true, error = "请先完成手机号验证"), 400)
                    else -> {
                        val phone = checkPhone(body.phone!!)
                        state.consumeSmsCode(phone, body.smsCode!!)
                        (state.userByPhone(phone) ?: throw Refusal(403, "该手机号未开通商户后台"))
                            .also { state.weChatCodes[body.code] = it.id }
                    }
                }
                bare(WeChatLoginPayload(success = true, access = state.issueAccess(user.id), refresh = state.issueRefresh(user.id), userId = user.id))
            } catch (refusal: Refusal) {
                bare(WeChatLoginPayload(success = false, error = refusal.message), 400)
            }
        }

        router.post("$V1/auth/token/refresh/", auth = false) { call ->
            val user = state.userForRefresh(call.body<TokenRefreshBody>().refresh) ?: throw Refusal(401, "刷新凭证无效，请重新登录")
            ok(TokenRefreshResponse(access = state.issueAccess(user.id)))
        }

        router.post("$V1/auth/device/register/") { call ->
            val body = call.body<PushDeviceRegisterBody>()
            if (body.deviceToken.isBlank()) throw Refusal(400, "设备令牌不能为空")
            val id = state.devices[body.deviceToken]?.id ?: state.nextId()
            state.devices[body.deviceToken] = Device(
                id, body.deviceToken, call.user.id, call.merchantId, body.platform, body.bundleId,
                body.appVersion, body.locale, body.installId,
            )
            ok(PushDeviceRegisterResponse(registered = true, deviceId = id, merchantId = call.merchantId))
        }

        router.delete("$V1/auth/device/register/") { call ->
            val token = call.body<PushDeviceUnregisterBody>().deviceToken
            if (state.devices[token]?.userId != call.user.id) throw Refusal(404, "设备未注册")
            state.devices.remove(token)
            done("设备已注销")
        }
    }

    private fun checkPhone(phone: String): String =
        phone.trim().takeIf { PHONE.matches(it) } ?: throw Refusal(400, "手机号格式不正确")
}

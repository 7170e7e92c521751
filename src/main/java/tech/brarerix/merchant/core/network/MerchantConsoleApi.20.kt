package tech.brarerix.merchant.core.network

import java.net.HttpURLConnection
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tech.brarerix.merchant.core.models.ChannelTestBody
import tech.brarerix.merchant.core.models.EmailSettingsPatchBody
import tech.brarerix.merchant.core.models.EmailSettingsPayload
import tech.brarerix.merchant.core.models.MobileAuthResponse
import tech.brarerix.merchant.core.models.MobileLoginBody
import tech.brarerix.merchant.core.models.MobileSendCodeBody
import tech.brarerix.merchant.core.models.SmsSettingsPatchBody
import tech.brarerix.merchant.core.models.SmsSettingsPayload
import tech.brarerix.merchant.core.models.WeChatLoginBody
import tech.brarerix.merchant.core.models.WeChatLoginNeedsPhoneException
import tech.brarerix.merchant.core.models.WeChatLoginPayload

class MerchantConsoleApi(
    private val client: ApiClient,
    private val fixtures: FixtureStore,
    private val json: Json,
) {
    // ----------------------------------------------------------------------
    // 邮箱通知 + 测试邮件
    // PATCH /api/v1/merchant-console/email-settings/
    // POST /api/v1/merchant-console/email-settings/test/
    // ----------------------------------------------------------------------

    /** 保存邮箱配置。 */
    suspend fun updateEmailSettings(body: EmailSettingsPatchBody): EmailSettingsPayload {
        if (fixtures.enabled()) {
            // A null enabled in the patch is read as false, not as "unchanged".
            return EmailSettingsPayload(enabled = body.enabled == true, notifyEmails = body.notifyEmails)
        }
        val payload = json.encodeToString(body)
        val raw = client.patchRaw("/api/v1/merchant-console/email-settings/", payload, authenticate = true)
        // The envelope form is tried first. If that decode fails or yields null data, the body is
        // read again as the bare payload, so both response shapes are accepted.
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(EmailSettingsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(EmailSettingsPayload.serializer(), raw)
    }

    /** 立即发送测试邮件。 */
    suspend fun testEmailSettings(body: ChannelTestBody) {
        // In fixture mode no message is sent, and the call always returns normally.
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
        // The fixture reply is a disabled channel with one sample phone number.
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
            // A null enabled in the patch is read as false, not as "unchanged".
            return SmsSettingsPayload(enabled = body.enabled == true, notifyPhones = body.notifyPhones)
        }
        val payload = json.encodeToString(body)
        val raw = client.patchRaw("/api/v1/merchant-console/sms-settings/", payload, authenticate = true)
        return runCatching {
            val env = client.json.decodeFromString(ApiEnvelope.serializer(SmsSettingsPayload.serializer()), raw)
            if (env.success == false) throw ApiException(400, env.message ?: "请求失败", raw)
            env.data
        }.getOrNull() ?: client.json.decodeFromString(SmsSettingsPayload.serializer(), raw)
    }

    /** 立即发送测试短信。 */
    suspend fun testSmsSettings(body: ChannelTestBody) {
        if (fixtures.enabled()) return
        val payload = json.encodeToString(body)
        client.postRaw("/api/v1/merchant-console/sms-settings/test/", payload)
    }

    // ----------------------------------------------------------------------
    // 手机号登录（POST /api/v1/auth/mobile/*）
    // ----------------------------------------------------------------------

    /** 下发手机号验证码。 */
    suspend fun sendMobileCode(phone: String) {
        if (fixtures.enabled()) return
        val payload = json.encodeToString(MobileSendCodeBody(phone))
        // This call is unauthenticated because no token exists before login.
        client.postRaw("/api/v1/auth/mobile/send-code/", payload, authenticate = false)
    }

    /** 手机号登录。 */
    suspend fun loginWithMobile(phone: String, code: String): MobileAuthResponse {
        if (fixtures.enabled()) {
            // In fixture mode only "123456" succeeds; any other code fails like a wrong code.
            if (code != "123456") throw ApiException(400, "验证码错误（Fixtures 请用 123456）")
            return MobileAuthResponse(access = "fixture-access-token", refresh = "fixture-refresh-token", userId = 1, isNewUser = true)
        }
        val payload = json.encodeToString(MobileLoginBody(phone = phone, code = code))
        // This call is unauthenticated because no token exists before login.
        val raw = client.postRaw("/api/v1/auth/mobile/login/", payload, authenticate = false)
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
        if (fixtures.enabled()) {
            return MobileAuthResponse(
                access = "fixture-access-token",
                refresh = "fixture-refresh-token",
                userId = 1,
                isNewUser = true,
            )
        }
        // Input is trimmed. A phone or SMS code that is blank after trimming becomes null, so " "
        // is treated the same as absent.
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
            authenticate = false,
            allowedStatuses = setOf(HttpURLConnection.HTTP_BAD_REQUEST),
        )
        // This decodes the body directly rather than through an envelope, because a 400 response
        // carries the same fields (success, error, requirePhoneVerify) as a success.
        val body = json.decodeFromString(WeChatLoginPayload.serializer(), raw)
        if (body.success == false) {
            // A separate exception type lets the caller ask for a phone number and SMS code, then
            // call again with them. Other failures surface as a plain ApiException.
            if (body.requirePhoneVerify == true) {
                throw WeChatLoginNeedsPhoneException(body.error ?: "请先完成手机号验证")
            }
            throw ApiException(400, body.error ?: "微信登录失败", raw)
        }
        // token takes precedence over access when both are present.
        val access = body.token ?: body.access
        val refresh = body.refresh
        // A successful response with a missing or blank token is treated as a bad upstream reply
        // (502), not as a login with empty credentials.
        if (access.isNullOrBlank() || refresh.isNullOrBlank()) {
            throw ApiException(502, "登录响应缺少 token", raw)
        }
        return MobileAuthResponse(
            access = access.trim(),
            refresh = refresh.trim(),
            userId = body.userId,
        )
    }

}

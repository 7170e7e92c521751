/*
 * Drives WeChat OAuth login through the WeChat open SDK. requestWeChatAuth registers the app id,
 * sends a SendAuth request and suspends on a CompletableDeferred held in pendingAuthResult.
 * onAuthResponse, given a response's error code and code, turns them into a WeChatAuthOutcome,
 * stores a successful code in lastAuthCode and completes that deferred. The deferred must be set
 * before sendReq so that an early response is not lost. A wait longer than 120 seconds counts as
 * FAILED.
 */
package tech.brarerix.merchant.core.wechat

import android.content.Context
import android.content.pm.PackageManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 微信 OAuth 授权请求与回调。
 */
object WeChatAuthBridge {
    /**
     * Cleared at the start of each request and set only on ERR_OK with a non-blank code, so after
     * SUCCESS it holds this request's trimmed code.
     */
    @Volatile
    var lastAuthCode: String? = null
        private set

    @Volatile
    private var pendingAuthResult: CompletableDeferred<WeChatAuthOutcome>? = null

    @Volatile
    var lastRegisteredAppId: String = ""
        private set

    fun isWeChatInstalled(context: Context): Boolean {
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo("com.tencent.mm", 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun createApi(
        context: Context,
        appId: String,
    ): IWXAPI =
        WXAPIFactory
            .createWXAPI(context.applicationContext, appId, true)
            .also {
                it.registerApp(appId)
                lastRegisteredAppId = appId
            }

    /**
     * A null or whitespace-only code under ERR_OK yields FAILED. After completing, the deferred is
     * cleared, so a repeated response completes nothing.
     */
    fun onAuthResponse(
        errCode: Int,
        code: String?,
    ) {
        val outcome =
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    val trimmed = code?.trim().orEmpty()
                    if (trimmed.isEmpty()) {
                        WeChatAuthOutcome.FAILED
                    } else {
                        lastAuthCode = trimmed
                        WeChatAuthOutcome.SUCCESS
                    }
                }

                BaseResp.ErrCode.ERR_USER_CANCEL -> WeChatAuthOutcome.CANCELLED

                else -> WeChatAuthOutcome.FAILED
            }
        pendingAuthResult?.complete(outcome)
        pendingAuthResult = null
    }

    suspend fun requestWeChatAuth(
        context: Context,
        appId: String,
        scope: String = "snsapi_userinfo",
    ): WeChatAuthOutcome {
        val resolvedAppId = appId.trim()
        // A blank app id is rejected before the SDK is touched.
        if (resolvedAppId.isEmpty()) return WeChatAuthOutcome.SDK_UNAVAILABLE
        lastAuthCode = null
        val api = createApi(context.applicationContext, resolvedAppId)
        if (!api.isWXAppInstalled) return WeChatAuthOutcome.SDK_UNAVAILABLE
        val req =
            SendAuth.Req().apply {
                this.scope = scope
                state = System.currentTimeMillis().toString()
            }
        val deferred = CompletableDeferred<WeChatAuthOutcome>()
        pendingAuthResult = deferred
        if (!api.sendReq(req)) {
            // Cleared so that a late response has no request to complete.
            pendingAuthResult = null
            return WeChatAuthOutcome.FAILED
        }
        // 等待 onAuthResponse 回调，超时视为失败
        return withTimeoutOrNull(120_000) { deferred.await() }
            ?: WeChatAuthOutcome.FAILED
    }
}

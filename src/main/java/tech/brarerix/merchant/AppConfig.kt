package tech.brarerix.merchant

/**
 * Build-time constants.
 *
 * * [wechatAppId] — 微信开放平台 Android AppId。
 * * [useFixtureData] — false = 线上 API；true = fixtures 演示数据。
 */
object AppConfig {
    /**
     * Any trailing slash is trimmed, so the base URL never ends with '/'.
     */
    val apiBaseUrl: String get() = "https://api.merchant.example".trimEnd('/')
    val clientChannel: String get() = "android_merchant"
    val wechatAppId: String get() = "YOUR_WECHAT_APP_ID".trim()
    val useFixtureData: Boolean get() = false
}

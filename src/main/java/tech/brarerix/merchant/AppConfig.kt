package tech.brarerix.merchant

/**
 * Build-time constants, read from [BuildConfig].
 *
 * * [wechatAppId] — 微信开放平台 Android AppId。
 * * [useFixtureData] — false = 线上 API；true = fixtures 演示数据。
 */
object AppConfig {
    /**
     * Any trailing slash is trimmed, so the base URL never ends with '/'. The system property
     * merchant.apiBaseUrl, when set, points the app at another server (the stand-in on this machine).
     */
    val apiBaseUrl: String get() = (System.getProperty("merchant.apiBaseUrl") ?: BuildConfig.API_BASE_URL).trimEnd('/')
    val clientChannel: String get() = BuildConfig.CLIENT_CHANNEL
    val wechatAppId: String get() = BuildConfig.WECHAT_APP_ID.trim()
    val useFixtureData: Boolean get() = BuildConfig.USE_FIXTURE_DATA
}

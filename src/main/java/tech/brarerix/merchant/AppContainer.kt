/*
 * Builds the app's shared objects once from a Context and exposes them as plain properties. Kotlin
 * runs property initializers in declaration order, so the three stores must come before the
 * client, API, repository and order stream that take them, and the token and merchant stores are
 * each shared by several of these.
 */
package tech.brarerix.merchant

import android.content.Context
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.network.ApiClient
import tech.brarerix.merchant.core.network.FixtureStore
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.core.network.TokenStore
import tech.brarerix.merchant.core.session.ActiveMerchantStore

/**
 * 手写依赖容器：
 * 先创建网络关键单例，再把登录态、权益、会话状态与订单流打包成一个可注入对象。
 */
class AppContainer(context: Context) {
    /**
     * Only the application context is kept and passed on to the stores.
     */
    val appContext: Context = context.applicationContext

    val tokenStore: TokenStore = TokenStore(appContext)
    val activeMerchantStore: ActiveMerchantStore = ActiveMerchantStore(appContext)
    val fixtureStore: FixtureStore = FixtureStore(appContext)

    val apiClient: ApiClient = ApiClient(tokenStore, activeMerchantStore)
    val merchantApi: MerchantConsoleApi = MerchantConsoleApi(apiClient, fixtureStore)
    val accessRepository: AccessRepository = AccessRepository(merchantApi, activeMerchantStore)
    val orderLiveStream: OrderLiveStream = OrderLiveStream(tokenStore, activeMerchantStore)
}

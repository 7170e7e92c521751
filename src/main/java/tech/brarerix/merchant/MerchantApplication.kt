package tech.brarerix.merchant

import android.app.Application

/**
 * 全局入口，持有容器实例，Activity 通过
 *   `(application as MerchantApplication).container`
 * 取依赖。
 */
class MerchantApplication : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Set once here; reading container earlier throws, as it is lateinit.
        container = AppContainer(this)
    }
}

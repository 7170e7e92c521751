package tech.brarerix.merchant.core.push

import android.content.Context
import tech.brarerix.merchant.core.models.PushDeviceRegisterBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.TokenStore

/** Registers this install's push token with the server for the signed-in user. */
object MerchantPushRegistrar {
    /**
     * Sends the stored token when there is one and the user is signed in; otherwise does nothing.
     * A refused registration is dropped: the next call tries again.
     */
    suspend fun registerIfLoggedIn(context: Context, api: MerchantConsoleApi, tokenStore: TokenStore) {
        val token = PushTokenStore(context).load() ?: return
        if (!tokenStore.isLoggedIn()) return
        runCatching {
            api.registerPushDevice(PushDeviceRegisterBody(deviceToken = token, bundleId = context.packageName))
        }
    }
}

package tech.brarerix.merchant.core.push

import android.content.Context
import android.content.SharedPreferences

/**
 * The push token this install was given. No push provider is built in, so the token is whatever
 * was saved here; [load] is null until then.
 */
class PushTokenStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun load(): String? = prefs.getString(KEY_TOKEN, null)?.takeIf { it.isNotBlank() }

    fun save(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    private companion object {
        const val PREFS = "brarerix_merchant_push"
        const val KEY_TOKEN = "device_token"
    }
}

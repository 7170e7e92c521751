package tech.brarerix.merchant.core.network

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The signed-in user's access and refresh tokens, kept across restarts. */
class TokenStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private val signedIn = MutableStateFlow(isLoggedIn())

    /** Whether tokens are kept; false as soon as they are cleared, e.g. after a refused refresh. */
    val loggedIn: StateFlow<Boolean> = signedIn

    fun accessToken(): String? = prefs.getString(KEY_ACCESS, null)?.takeIf { it.isNotBlank() }

    fun refreshToken(): String? = prefs.getString(KEY_REFRESH, null)?.takeIf { it.isNotBlank() }

    fun saveTokens(access: String, refresh: String) {
        prefs.edit().putString(KEY_ACCESS, access).putString(KEY_REFRESH, refresh).apply()
        signedIn.value = true
    }

    fun clear() {
        prefs.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).apply()
        signedIn.value = false
    }

    fun isLoggedIn(): Boolean = accessToken() != null

    companion object {
        private const val PREFS = "brarerix_merchant_tokens"
        private const val KEY_ACCESS = "access"
        private const val KEY_REFRESH = "refresh"
    }
}

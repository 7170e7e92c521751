package tech.brarerix.merchant.core.appconfig

import android.content.Context
import java.util.UUID

/** A random id for this installation, made on first use and kept until the app data is cleared. */
object InstallIdStore {
    private const val PREFS = "merchant_install_id"
    private const val KEY_ID = "install_id"

    @Synchronized
    fun getOrCreate(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_ID, null)?.takeIf { it.isNotBlank() }?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_ID, id).apply()
        return id
    }
}

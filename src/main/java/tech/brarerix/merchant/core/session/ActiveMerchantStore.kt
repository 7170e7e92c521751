package tech.brarerix.merchant.core.session

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import tech.brarerix.merchant.core.models.MerchantStoreSummary

/**
 * The merchant the app is operating on. Persisted to the encrypted merchant
 * preference file so it survives restarts.
 */
class ActiveMerchantStore(context: Context) {

    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "brarerix_merchant_active_store",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /** The current active merchant id, or null when none is selected. */
    fun merchantId(): Int? = prefs.getInt(KEY_MERCHANT, -1).takeIf { it > 0 }

    /**
     * Persist the active merchant. Pass a non-positive or null id to clear it.
     * This does not touch [KEY_STORES_FINGERPRINT]; only [confirmSelection] records it.
     */
    fun set(merchantId: Int?) {
        prefs.edit().apply {
            // Non-positive ids are removed rather than stored, since merchantId() reads them as
            // none.
            if (merchantId != null && merchantId > 0) putInt(KEY_MERCHANT, merchantId) else remove(KEY_MERCHANT)
        }.apply()
    }

    /** Clear the active merchant. Call on logout. */
    fun clear() {
        // Also drops the confirmed fingerprint, so the next multi-store login shows the picker.
        prefs.edit().clear().apply()
    }

    /**
     * A blank saved value counts as never confirmed.
     */
    private fun savedStoreFingerprint(): String? =
        prefs.getString(KEY_STORES_FINGERPRINT, null)?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Ids are sorted so list order doesn't matter: stores 7 and 3 give "3,7".
     */
    private fun fingerprint(stores: List<MerchantStoreSummary>): String =
        stores.map { it.merchantId }.sorted().joinToString(",")

    /** Commit [merchantId] as active and record the current store list as confirmed. */
    fun confirmSelection(merchantId: Int, availableStores: List<MerchantStoreSummary>) {
        set(merchantId)
        prefs.edit().putString(KEY_STORES_FINGERPRINT, fingerprint(availableStores)).apply()
    }

    /** Whether the post-login store picker should be shown. */
    fun needsStorePicker(availableStores: List<MerchantStoreSummary>): Boolean {
        // An empty list clears nothing and shows no picker; a single store is confirmed
        // automatically.
        if (availableStores.size <= 1) {
            // Nothing to choose: bind and confirm the only store (if any).
            availableStores.firstOrNull()?.let { confirmSelection(it.merchantId, availableStores) }
            return false
        }
        val active = merchantId()
        val storeIds = fingerprint(availableStores)
        if (active == null || active !in availableStores.map { it.merchantId }) return true
        // Even when the active store is still accessible, any change to the store list since the
        // last confirmation shows the picker again.
        return savedStoreFingerprint() != storeIds
    }

    companion object {
        private const val KEY_MERCHANT = "mc_active_merchant_id"
        private const val KEY_STORES_FINGERPRINT = "mc_accessible_store_ids"
    }
}

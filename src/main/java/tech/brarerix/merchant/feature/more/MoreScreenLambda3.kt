/*
 * Holds the twelve arguments of one MoreNavHost call and replays them on invoke, using the
 * composer supplied at that moment.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.runtime.Composer
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// Recomposes the host with the arguments it was first called with.
internal class MoreScreenLambda3(
    private val api: MerchantConsoleApi,
    private val repository: AccessRepository,
    private val snapshot: AccessSnapshot,
    private val onLogout: () -> Unit,
    private val label: String,
    private val onOpen: () -> Unit,
    private val count: Int?,
    private val onBack: () -> Unit,
    private val hint: String,
    private val onSelect: () -> Unit,
    private val changed: Int,
    private val default: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The composer comes from this call, not from construction. Only the stored changed flags are
     * adjusted, and default passes through unchanged.
     */
    override fun invoke(composer: Composer, force: Int) {
        // Applying changed or 1 sets the lowest bit: stored flags of 6 become 7, while 7 stays 7.
        MoreNavHost(
            api, repository,
            snapshot,
            onLogout,
            label,
            onOpen,
            count, onBack,
            hint,
            onSelect,
            composer,
            changed or 1,
            default
        )
    }
}

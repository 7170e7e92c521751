/*
 * Supplies the top bar's text button, which calls reload with the API, the scope and every shared
 * state holder.
 */
package tech.brarerix.merchant.feature.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@Composable
internal fun RowScope.ChannelSettingsActions(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    emailEnabled: MutableState<Boolean>,
    emailRecipients: MutableState<String>,
    smsEnabled: MutableState<Boolean>,
    smsRecipients: MutableState<String>,
    loaded: MutableState<Boolean>,
) {
    // Only scope and api are keys, so the remembered click lambda keeps the state holders it first
    // captured. New holders passed while those keys stay the same never reach reload.
    TextButton(onClick = remember(scope, api) { { reload(scope, loading, error, api, emailEnabled, emailRecipients, smsEnabled, smsRecipients, loaded) } }) { Text("刷新") }
}

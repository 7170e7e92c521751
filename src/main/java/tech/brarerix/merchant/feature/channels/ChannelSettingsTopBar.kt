/*
 * Builds the channel settings top app bar from a fixed title, a back button wired to onBack, and
 * the refresh action. The API, the scope and all seven state holders pass unchanged to
 * ChannelSettingsActions, so anything it writes lands in the screen's own holders.
 */
package tech.brarerix.merchant.feature.channels

import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * TopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChannelSettingsTopBar(
    onBack: () -> Unit,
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
    TopAppBar(
        title = { Text("通知渠道") },
        navigationIcon = { ChannelSettingsNavigationIcon(onBack) },
        actions = { ChannelSettingsActions(scope, api, loading, error, emailEnabled, emailRecipients, smsEnabled, smsRecipients, loaded) },
    )
}

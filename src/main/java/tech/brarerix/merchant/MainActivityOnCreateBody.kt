/*
 * Composes the activity's root screen from three remembered flags: authReady, loggedIn and
 * needsStoreSelect. Each change of loggedIn reruns syncAuthState, which sets the other two flags
 * through callbacks. The when block then turns the flags into loading, login, the store picker or
 * the main shell. The remote config controller is refreshed once on entry and feeds the update
 * overlay drawn above every screen. Deep links travel from the activity's flow into the shell and
 * are cleared once it consumes them.
 */
package tech.brarerix.merchant

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

import tech.brarerix.merchant.core.appconfig.AppRemoteConfigController
import tech.brarerix.merchant.feature.auth.LoginScreen
import tech.brarerix.merchant.feature.auth.StorePickerScreen
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.main.MainShell
import tech.brarerix.merchant.feature.system.AppUpdateOverlay

/** Body of MainActivity: loading, login, store picker or the main shell. */
internal class MainActivityOnCreateBody(
    private val activity: MainActivity,
    private val container: AppContainer,
) {
    @Composable
    fun Content() {
        // remember keeps one controller across recompositions, and the Unit key makes the refresh
        // run only once per entry into composition.
        val appCfg = remember { AppRemoteConfigController.get(activity, container.apiClient) }
        LaunchedEffect(Unit) { refreshRemoteConfig(appCfg) }

        Box(Modifier.fillMaxSize()) {
            // false until the auth sync below has finished
            var authReady by remember { mutableStateOf(false) }
            var loggedIn by remember {
                // With fixture data the app starts as logged in without consulting stored tokens.
                mutableStateOf(AppConfig.useFixtureData || container.tokenStore.isLoggedIn())
            }
            var needsStoreSelect by remember { mutableStateOf(false) }
            val scope = rememberCoroutineScope()
            val pendingDeepLink = activity.deepLinkFlow.collectAsState()

            // Keyed on loggedIn, so logging in or out cancels any running sync and starts a new
            // one.
            LaunchedEffect(loggedIn) {
                syncAuthState(loggedIn, { authReady = it }, { needsStoreSelect = it }, container, activity)
            }

            when {
                !authReady -> BoxLoading()
                !loggedIn -> LoginScreen(
                    api = container.merchantApi,
                    tokenStore = container.tokenStore,
                    accessRepository = container.accessRepository,
                    // Loading shows until the auth sync has chosen the store picker or the shell.
                    onLoggedIn = { authReady = false; loggedIn = true },
                )
                needsStoreSelect -> {
                    // Collected only while the picker shows; a null access gives an empty store
                    // list.
                    val access by container.accessRepository.access.collectAsState()
                    StorePickerScreen(
                        accessRepository = container.accessRepository,
                        stores = access?.availableStores.orEmpty(),
                        onSkip = { needsStoreSelect = false },
                        onStoreSelected = {
                            needsStoreSelect = false
                            scope.launch { resumeValidSessionFlow(activity, container) { loggedIn = it } }
                        },
                    )
                }
                else -> MainShell(
                    container,
                    onLogout = {
                        scope.launch { handleShellLogout(activity, container) { loggedIn = it } }
                    },
                    pendingDeepLink = pendingDeepLink.value,
                    onDeepLinkConsumed = { activity.deepLinkFlow.value = null },
                )
            }
            AppUpdateOverlay(appCfg)
        }
    }
}

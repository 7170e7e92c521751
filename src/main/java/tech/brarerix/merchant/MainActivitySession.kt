package tech.brarerix.merchant

import kotlinx.coroutines.delay
import tech.brarerix.merchant.core.appconfig.AppRemoteConfigController

// The session steps that MainActivityOnCreateBody runs: remote config, the auth gate after start
// or login, the return from the store picker, and logout from the shell.

/** Loads the remote config, then again each poll interval while the body is shown. */
internal suspend fun refreshRemoteConfig(controller: AppRemoteConfigController) {
    while (true) {
        controller.refresh()
        // The store never refreshes sooner than 60 s either.
        delay(controller.payload.value.pollIntervalSeconds.coerceAtLeast(60) * 1000L)
    }
}

/**
 * Loads access for a logged-in user and tells whether the store picker comes first. Loading shows
 * until it ends. A failed load leaves access empty; when it failed because the token refresh was
 * refused, the tokens are gone and the shell returns to the login screen.
 */
internal suspend fun syncAuthState(
    loggedIn: Boolean,
    setAuthReady: (Boolean) -> Unit,
    setNeedsStoreSelect: (Boolean) -> Unit,
    container: AppContainer,
    activity: MainActivity,
) {
    if (loggedIn) {
        setAuthReady(false)
        runCatching { container.accessRepository.refresh() }
        setNeedsStoreSelect(container.accessRepository.needsStorePicker())
    }
    setAuthReady(true)
}

/** After a store was picked: checks the session again and enters the shell, or logs out when it has expired. */
internal suspend fun resumeValidSessionFlow(
    activity: MainActivity,
    container: AppContainer,
    setLoggedIn: (Boolean) -> Unit,
) {
    runCatching { container.accessRepository.refresh() }
    if (container.tokenStore.isLoggedIn()) setLoggedIn(true) else handleShellLogout(activity, container, setLoggedIn)
}

/** Ends the session: live updates stop, tokens, access and the chosen store are cleared, login shows. */
internal suspend fun handleShellLogout(
    activity: MainActivity,
    container: AppContainer,
    setLoggedIn: (Boolean) -> Unit,
) {
    container.orderLiveStream.disconnect()
    container.tokenStore.clear()
    container.accessRepository.reset()
    setLoggedIn(false)
}

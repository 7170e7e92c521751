package tech.brarerix.merchant.start

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import tech.brarerix.merchant.MainActivity
import tech.brarerix.merchant.core.network.ApiException
import tech.brarerix.merchant.standin.Seed

/** The rules the start's jobs rest on: token refresh, remote config, store picker, links, WeChat. */
class StartRulesTest : StartTestBase() {

    // --- ApiClient: refresh once, replay only a GET ---

    @Test
    fun getIsReplayedOnlyOnceAfterARefresh() {
        server.settings.accessTtlSeconds = 0 // every access token the stand-in issues is already stale
        signedInAs(Seed.STAFF_PHONE)
        val refresh = container.tokenStore.refreshToken()
        val before = container.tokenStore.accessToken()
        // The refreshed token is stale at once too, so the replayed GET also gets 401. It is
        // thrown instead of starting a second refresh.
        val error = assertThrows(ApiException::class.java) { runBlocking { container.merchantApi.fetchAccess() } }
        assertEquals(401, error.statusCode)
        assertNotEquals(before, container.tokenStore.accessToken())
        // The access token changes once, and the refresh token is kept.
        assertEquals(refresh, container.tokenStore.refreshToken())
    }

    @Test
    fun postIsNotReplayedAfterARefresh() {
        signedInAs(Seed.OWNER_PHONE, access = "expired")
        // A POST that hits 401 gets a refreshed token, but it is not resent.
        val error = assertThrows(ApiException::class.java) { runBlocking { container.merchantApi.switchStore(Seed.SECOND_STORE) } }
        assertEquals("登录已刷新，请重试操作", error.message)
        assertNotEquals("expired", container.tokenStore.accessToken())
        // The store switch never reached the server.
        assertEquals(Seed.MAIN_STORE, synchronized(server.state.lock) { server.state.userByPhone(Seed.OWNER_PHONE)!!.currentMerchantId })
    }

    @Test
    fun permissionRefusalIsNotSentToRefresh() {
        signedInAs(Seed.STAFF_PHONE)
        val access = container.tokenStore.accessToken()
        // The 403 leaves the access token untouched, showing no refresh was tried.
        container.activeMerchantStore.set(Seed.SECOND_STORE) // a store the staff member has no place in
        val error = assertThrows(ApiException::class.java) { runBlocking { container.merchantApi.fetchAccess() } }
        assertEquals(403, error.statusCode)
        assertEquals(access, container.tokenStore.accessToken())
    }

    @Test
    fun refusedRefreshClearsTheTokensAndShowsLogin() {
        container.tokenStore.saveTokens("expired", "refused")
        launch()
        waitForText(LOGIN_TITLE)
        assertFalse(container.tokenStore.isLoggedIn())
    }

    @Test
    fun refreshCutOffByTheNetworkKeepsTheTokens() {
        signedInAs(Seed.STAFF_PHONE)
        val tokens = container.tokenStore.accessToken() to container.tokenStore.refreshToken()
        // A server on this machine that answers the request with 401 and drops the refresh unanswered.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { socket ->
            System.setProperty("merchant.apiBaseUrl", "http://${socket.inetAddress.hostAddress}:${socket.localPort}")
            // The first connection gets a bare 401. Later ones, including the refresh, are closed
            // unanswered until closing the socket makes accept throw, which ends the loop.
            thread {
                socket.accept().use {
                    it.getInputStream().read(ByteArray(8192))
                    it.getOutputStream().write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
                }
                runCatching { while (true) socket.accept().close() }
            }
            val error = assertThrows(ApiException::class.java) { runBlocking { container.merchantApi.fetchAccess() } }
            // A dropped connection is reported as status 0.
            assertEquals(0, error.statusCode)
        }
        // Both tokens survive the failed refresh.
        assertEquals(tokens, container.tokenStore.accessToken() to container.tokenStore.refreshToken())
    }

    // --- remote config overlay ---

    @Test
    fun forcedUpdateBlocksWithAStoreButton() {
        server.settings.update = "force"
        launch()
        waitForText("需要更新")
        compose.onNodeWithText("前往更新").assertExists()
    }

    @Test
    fun maintenanceWinsOverAForcedUpdateAndOffersNoStore() {
        server.settings.update = "force"
        server.settings.maintenance = true
        launch()
        // Maintenance shows instead of the forced update, with no store button.
        waitForText("系统维护中")
        compose.onNodeWithText("需要更新").assertDoesNotExist()
        compose.onNodeWithText("前往更新").assertDoesNotExist()
    }

    // --- store picker, links, WeChat ---

    @Test
    fun failedStoreSwitchKeepsThePickerAndSaysWhy() {
        logIn(Seed.OWNER_PHONE)
        waitForText(SECOND_STORE_NAME)
        // Membership is removed after the picker is shown, so the switch is refused.
        synchronized(server.state.lock) { server.state.userByPhone(Seed.OWNER_PHONE)!!.memberships.remove(Seed.SECOND_STORE) }
        compose.onNodeWithText(SECOND_STORE_NAME).performClick()
        waitForText("无权访问该门店")
        // The picker stays up, still listing the main store.
        compose.onNodeWithText(MAIN_STORE_NAME).assertExists()
    }

    @Test
    fun pushTapOpensTheTabOfItsType() {
        signedInAs(Seed.STAFF_PHONE)
        // A push extra of type order_alert picks the orders tab.
        launch(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("type", "order_alert"))
        waitForText("订单")
        compose.onNode(hasText("订单") and isSelectable()).assertIsSelected()
    }

    @Test
    fun withWeChatAbsentTheLoginScreenSaysSo() {
        launch()
        waitForText(LOGIN_TITLE)
        // No WeChat package is installed in this test, so the tap is refused with an install
        // prompt.
        compose.onNodeWithContentDescription("微信登录").performScrollTo().performClick()
        waitForText("请先安装微信")
    }
}

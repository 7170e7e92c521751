package tech.brarerix.merchant.start

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tech.brarerix.merchant.MainActivity
import tech.brarerix.merchant.core.appconfig.AppRemoteConfigController
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.StandInServer
import tech.brarerix.merchant.wxapi.WXEntryActivity

/** Start jobs, each run from MainActivity against the stand-in. */
class StartJobsTest : StartTestBase() {

    @Test
    fun job1_startsWithLoadingThenLoginWhileLoggedOut() {
        // With the clock held, the first frame's progress indicator is caught before loading can
        // finish. Re-enabling the clock lets loading end in login.
        compose.mainClock.autoAdvance = false
        launch()
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertExists()
        compose.onNodeWithText(LOGIN_TITLE).assertDoesNotExist()
        compose.mainClock.autoAdvance = true
        waitForText(LOGIN_TITLE)
    }

    @Test
    fun job2_sendsAnSmsCodeOnlyForAWellFormedPhone() {
        launch()
        waitForText(LOGIN_TITLE)
        val send = compose.onNodeWithText("获取验证码")
        send.assertIsNotEnabled()
        // Letters are dropped and 3 digits are too few.
        compose.onNodeWithText("手机号").performTextInput("138abc")
        send.assertIsNotEnabled()
        // No code is sent for the partial number.
        assertNull(server.lastCode("138"))
        // The field keeps "138" once the letters are dropped, so appending the rest of STAFF_PHONE
        // completes it.
        compose.onNodeWithText("手机号").performTextInput(Seed.STAFF_PHONE.drop(3))
        send.assertIsEnabled().performClick()
        waitFor { server.lastCode(Seed.STAFF_PHONE) != null }
    }

    @Test
    fun job3_loginLoadsAccessThenShowsTheShellWithItsTabs() {
        logIn(Seed.STAFF_PHONE)
        waitForText("前台")
        listOf("工作台", "订单", "预约", "更多").forEach { waitForText(it) }
        compose.onNodeWithText("前台").assertIsSelected()
        // The loaded access carries the staff member's store as its merchant.
        assertEquals(Seed.MAIN_STORE, container.accessRepository.access.value?.merchantId)
    }


    @Test
    fun job6_expiredAccessTokenIsRefreshedAndTheGetReplayed() {
        // The stored access token is unusable, so the first request must refresh before the shell
        // can show.
        signedInAs(Seed.STAFF_PHONE, access = "expired")
        launch()
        waitForText("前台")
        val access = container.tokenStore.accessToken()
        assertNotEquals("expired", access)
        // The new token maps on the server to the staff user.
        assertEquals(Seed.STAFF_PHONE, synchronized(server.state.lock) { server.state.userForAccess(access)?.phone })
        // A restarted stand-in refuses the refresh; login shows without another tap.
        server = server.port.also { server.stop() }.let { StandInServer(it).start() }
        // The fresh server on the same port knows neither token, so this refresh is refused.
        compose.onNodeWithText("刷新").performClick()
        waitForText(LOGIN_TITLE)
    }

    @Test
    fun job7_softUpdateShowsAndCanBeDismissed() {
        server.settings.update = "soft"
        launch()
        waitForText("发现新版本")
        compose.onNodeWithText("稍后再说").performClick()
        waitFor { compose.onAllNodes(hasText("发现新版本")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(LOGIN_TITLE).assertExists()
        // A forced update blocks: a tap beside its button reaches nothing beneath.
        server.settings.update = "force"
        // Forces a config refresh so the forced update shows without relaunching the activity.
        runBlocking { AppRemoteConfigController.get(ApplicationProvider.getApplicationContext(), container.apiClient).refresh(force = true) }
        waitForText("需要更新")
        // The field does not gain focus because the overlay takes the tap.
        compose.onNodeWithText("手机号").performClick().assertIsNotFocused()
    }


    @Test
    fun job9_weChatReplyDeliveredToWXEntryActivityCompletesTheLogin() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        installWeChat(app)
        synchronized(server.state.lock) { server.state.weChatCodes["wx-code"] = server.state.userByPhone(Seed.STAFF_PHONE)!!.id }
        launch()
        waitForText(LOGIN_TITLE)
        compose.onNodeWithContentDescription("微信登录").performScrollTo().performClick()
        // The SDK hands the authorization request to WeChat.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.packageName == "com.tencent.mm" }
        // Consumes the SDK's launch of WeChat so the next started activity is the reply.
        shadowOf(app).nextStartedActivity
        // WeChat answers through the SDK's channel, which addresses <package>.wxapi.WXEntryActivity.
        val resp = SendAuth.Resp().apply { errCode = 0; code = "wx-code" }
        val extras = Bundle().also(resp::toBundle).apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = extras; content = "" })
        val reply = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, reply.component?.className)
        // Runs the reply in WXEntryActivity, which should finish the login and open the shell.
        launchOther<WXEntryActivity>(reply)
        waitForText("前台")
        // The final token belongs to the staff user.
        assertEquals(Seed.STAFF_PHONE, synchronized(server.state.lock) { server.state.userForAccess(container.tokenStore.accessToken())?.phone })
    }

    /** A WeChat package as the SDK checks it: it accepts only WeChat's signing certificate, read here from the SDK's classes. */
    private fun installWeChat(app: Application) {
        // The bytes are read as ISO-8859-1 so each byte becomes one character for the regex. It
        // takes the first hex run of at least 403 characters beginning 308.
        val sdkClass = IWXAPI::class.java.getResourceAsStream("WXApiImplComm.class")!!.readBytes()
        val cert = Regex("308[0-9a-f]{400,}").find(String(sdkClass, Charsets.ISO_8859_1))!!.value
        // Registers that string as the package's only signature.
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply {
                packageName = "com.tencent.mm"
                @Suppress("DEPRECATION")
                signatures = arrayOf(Signature(cert))
                applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            },
        )
    }

    @Test
    fun job4_pickingAStoreOpensTheShellForItAndRequestsNameIt() {
        logIn(Seed.OWNER_PHONE)
        // The owner has two stores, so the picker shows after login.
        waitForText(SECOND_STORE_NAME)
        // Until the picker shows, only login, config and access reach the stand-in: no shell request.
        assertTrue(server.paths.all { it.startsWith("/api/v1/auth/") || it.startsWith("/api/v1/app/") || it.endsWith("/me/access/") })
        compose.onNodeWithText(SECOND_STORE_NAME).performClick()
        waitForText("工作台")
        compose.onNode(hasText("工作台") and isSelectable()).assertIsSelected()
        // The server's own default goes back to the main store; the app still asks for the picked one.
        synchronized(server.state.lock) { server.state.userByPhone(Seed.OWNER_PHONE)!!.currentMerchantId = Seed.MAIN_STORE }
        // fetchAccess still returns SECOND_STORE, so the app asks for the picked store and does
        // not use the server's default.
        assertEquals(Seed.SECOND_STORE, runBlocking { container.merchantApi.fetchAccess() }.merchantId)
    }

    @Test
    fun job8_linkOpensTheTabItNames() {
        signedInAs(Seed.STAFF_PHONE)
        // A custom-scheme link naming the orders tab.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("brarerix-merchant://orders"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        val scenario = launch(link)
        waitForText("订单")
        compose.onNode(hasText("订单") and isSelectable()).assertIsSelected()
        // The link is cleared once it is handled, so it does not reopen the tab.
        scenario.onActivity { assertNull(it.deepLinkFlow.value) }
    }
}

package tech.brarerix.merchant.start

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.brarerix.merchant.AppContainer
import tech.brarerix.merchant.MainActivity
import tech.brarerix.merchant.MerchantApplication
import tech.brarerix.merchant.core.appconfig.AppRemoteConfigController
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.StandInServer

/**
 * Shared steps for tests that run the app from MainActivity against the backend stand-in: a fresh
 * stand-in per test on a free port (merchant.apiBaseUrl points the app at it), launching, logging
 * in as owner or staff, picking a store and waiting for texts.
 */
// The WeChat SDK's classes carry no stack map frames, which the JVM verifier needs; instrumenting
// them lets Robolectric write the frames.
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
abstract class StartTestBase {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(MainLooperTestDispatcher())

    lateinit var server: StandInServer
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    val container: AppContainer
        get() = ApplicationProvider.getApplicationContext<MerchantApplication>().container

    @Before
    fun startStandIn() {
        // The controller is one per process; a test's app must not see the last test's config.
        AppRemoteConfigController::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        server = StandInServer().start()
        System.setProperty("merchant.apiBaseUrl", server.baseUrl)
    }

    @After
    fun stopStandIn() {
        scenarios.forEach { it.close() }
        server.stop()
        System.clearProperty("merchant.apiBaseUrl")
    }

    fun launch(intent: Intent? = null): ActivityScenario<MainActivity> {
        val scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
        return scenario.also { scenarios += it }
    }

    fun <A : android.app.Activity> launchOther(intent: Intent): ActivityScenario<A> =
        ActivityScenario.launch<A>(intent).also { scenarios += it }

    fun waitForText(text: String, timeoutMs: Long = 15_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs, condition)

    /** Asks for an SMS code on the login screen and returns the code the stand-in sent. */
    fun requestCode(phone: String): String {
        waitForText(LOGIN_TITLE)
        compose.onNodeWithText("手机号").performTextInput(phone)
        compose.onNodeWithText("获取验证码").performClick()
        waitFor { server.lastCode(phone) != null }
        return server.lastCode(phone)!!
    }

    /** Logs in by SMS code from a fresh launch. */
    fun logIn(phone: String): ActivityScenario<MainActivity> {
        val scenario = launch()
        val code = requestCode(phone)
        compose.onNodeWithText("验证码").performTextInput(code)
        waitForText("登录")
        compose.onNodeWithText("登录").performClick()
        return scenario
    }

    /** Logs in as the staff member of the main store: the shell opens on the front-desk tab. */
    fun logInAsStaff() {
        logIn(Seed.STAFF_PHONE)
        waitForText("前台")
    }

    /** Logs in as the owner of two stores and picks [storeName]; the shell opens for it. */
    fun logInAsOwner(storeName: String = MAIN_STORE_NAME) {
        logIn(Seed.OWNER_PHONE)
        waitForText(storeName)
        compose.onNodeWithText(storeName).performClick()
        waitForText("工作台")
    }

    /** Stores tokens the stand-in issued for [phone], as a past login would have left them. */
    fun signedInAs(phone: String, access: String? = null) {
        val state = server.state
        val (issuedAccess, refresh) = synchronized(state.lock) {
            val user = state.userByPhone(phone)!!
            state.issueAccess(user.id) to state.issueRefresh(user.id)
        }
        container.tokenStore.saveTokens(access ?: issuedAccess, refresh)
    }

    companion object {
        const val LOGIN_TITLE = "商户登录"
        const val MAIN_STORE_NAME = "锦华宴会中心"
        const val SECOND_STORE_NAME = "锦华宴会中心（南店）"
    }
}

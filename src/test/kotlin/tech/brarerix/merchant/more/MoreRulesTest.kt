/*
 * Checks three refusal paths in the More area, each started by a logged-in owner: a recipient
 * address that the server rejects, a profile whose load is refused, and a push re-registration
 * made without any device token. Each test reaches its screen through ownerOpens and then drives
 * the UI. It then reads server.state under its lock to prove that the refusal stored nothing and
 * left the seeded values as they were.
 */
package tech.brarerix.merchant.more

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.settings
import tech.brarerix.merchant.start.StartTestBase

/** The rules and error paths the More jobs rest on. */
class MoreRulesTest : StartTestBase() {

    /**
     * Opens the More tab, waits for 帮助中心 to show, then runs before, and only then scrolls to label
     * and taps it. Because before runs after login but ahead of the tap, a state change made there
     * is in place by the time the target screen loads. Matching on hasClickAction picks the
     * tappable entry rather than some other node with the same text.
     */
    private fun ownerOpens(label: String, before: () -> Unit = {}) {
        logInAsOwner()
        compose.onNode(hasText("更多") and hasClickAction()).performClick()
        waitForText("帮助中心")
        before()
        compose.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()
    }

    @Test
    fun channels_refusedRecipientShowsTheServersReasonAndKeepsTheSettings() {
        ownerOpens("邮件通知")
        waitForText("启用邮件通知")
        compose.onNodeWithText("收件人（逗号 / 换行分隔）").performTextInput("not-an-address")
        // More than one node reads 保存, so the first in the semantics tree is scrolled to and
        // tapped.
        compose.onAllNodesWithText("保存")[0].performScrollTo().performClick()
        waitForText("邮箱格式不正确: not-an-address")
        // An empty emails list proves that the refused save stored no recipient at all, not even
        // the valid part.
        assertTrue(synchronized(server.state.lock) { server.state.merchant(Seed.MAIN_STORE).settings.emails.isEmpty() })
    }

    @Test
    fun operatingProfile_cannotBeSavedWhenItFailedToLoad() {
        ownerOpens("经营设置") {
            // The profile read needs merchant.read; without it the load is refused.
            synchronized(server.state.lock) {
                val user = server.state.userByPhone(Seed.OWNER_PHONE)!!
                val m = user.memberships.getValue(Seed.MAIN_STORE)
                // The membership is replaced with a copy that lacks merchant.read. Because this
                // runs inside before, the profile screen's first load is already refused.
                user.memberships[Seed.MAIN_STORE] = m.copy(permissions = m.permissions - "merchant.read")
            }
        }
        waitForText("没有权限执行此操作")
        compose.onNodeWithText("保存").assertIsNotEnabled()
        // modules still equals Seed.ALL_MODULES, so the disabled save left the stored profile as
        // it was seeded.
        assertEquals(Seed.ALL_MODULES, synchronized(server.state.lock) { server.state.merchant(Seed.MAIN_STORE).modules })
    }

    @Test
    fun push_withoutAGivenTokenNothingIsRegistered() {
        ownerOpens("设置")
        waitForText("尚未注册")
        compose.onNodeWithText("重新注册推送设备").performScrollTo().performClick()
        waitForText("已触发设备注册")
        // The UI reports that registration was triggered, yet with no token given the server's
        // device list stays empty.
        assertTrue(synchronized(server.state.lock) { server.state.devices.isEmpty() })
    }
}

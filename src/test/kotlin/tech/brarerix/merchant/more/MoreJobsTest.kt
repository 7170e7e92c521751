/*
 * Covers the More tab's account and store screens: the grid that access allows, store switching,
 * invites and deep-link joining, team editing, settings and push registration, the operating
 * profile, notification channels, audit-log paging, help, hardware and cashier pages. Each test
 * starts from MainActivity, drives the UI through the Compose rule, and checks on-screen text or
 * the server state read under its lock through state. The toggle helper picks switches by their
 * index among all toggleable nodes in tree order, so the comment beside each index names its
 * switch, and a new switch above one shifts the indices.
 */
package tech.brarerix.merchant.more

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import tech.brarerix.merchant.MainActivity
import tech.brarerix.merchant.core.push.PushTokenStore
import tech.brarerix.merchant.standin.Membership
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.StandInState
import tech.brarerix.merchant.standin.settings
import tech.brarerix.merchant.standin.teamBook
import tech.brarerix.merchant.start.StartTestBase

/** More-tab jobs, each from MainActivity through the More tab against the stand-in. */
class MoreJobsTest : StartTestBase() {

    /**
     * A clickable node with the label, returned unclicked so a job can either click it or assert
     * it exists.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and hasClickAction())

    /**
     * Waits for a known item so the grid is composed before openItem looks for entries.
     */
    private fun openMore() {
        tab("更多").performClick()
        waitForText("帮助中心")
    }

    /**
     * Scrolls first because items lower in the grid may be off screen.
     */
    private fun openItem(label: String) {
        compose.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()
    }

    private fun ownerOpens(label: String) {
        logInAsOwner()
        openMore()
        openItem(label)
    }

    /**
     * Runs read on the whole server state under its lock, for data beyond one merchant, such as
     * users, memberships and devices.
     */
    private fun <T> state(read: StandInState.() -> T): T = synchronized(server.state.lock) { server.state.read() }

    /**
     * index counts every toggleable node in tree order, scrolled into view before the click.
     */
    private fun toggle(index: Int) = compose.onAllNodes(isToggleable())[index].performScrollTo().performClick()

    /**
     * Scrolls the labelled field into view and returns it for text input.
     */
    private fun field(label: String): SemanticsNodeInteraction = compose.onNodeWithText(label).performScrollTo()

    @Test
    fun job1_gridShowsWhatAccessAllows_everythingForOwnerFewerForStaff_thenLogout() {
        logInAsOwner()
        openMore()
        // Every owner item must be present and clickable.
        OWNER_ITEMS.forEach { compose.onNode(hasText(it) and hasClickAction()).assertExists() }
        // Logging out leads back to sign-in; requestCode asks the server for a code for the staff
        // phone, and the test logs in as staff with it.
        openItem("退出登录")
        val code = requestCode(Seed.STAFF_PHONE)
        compose.onNodeWithText("验证码").performTextInput(code)
        waitForText("登录")
        compose.onNodeWithText("登录").performClick()
        waitForText("前台")
        openMore()
        STAFF_ITEMS.forEach { compose.onNode(hasText(it) and hasClickAction()).assertExists() }
        (OWNER_ITEMS - STAFF_ITEMS).forEach { compose.onNode(hasText(it) and hasClickAction()).assertDoesNotExist() }
    }

    @Test
    fun job2_switchStoreFromMore_screensShowTheOtherStore() {
        ownerOpens("团队成员")
        waitForText("李前台")
        // ‹ leaves the team screen for the More grid.
        compose.onNodeWithText("‹").performClick()
        openItem("切换门店")
        waitForText(SECOND_STORE_NAME)
        compose.onNodeWithText(SECOND_STORE_NAME).performClick()
        // Waits until access reports the second store before reopening the team list, so the list
        // loads for that store.
        waitFor { container.accessRepository.access.value?.merchantId == Seed.SECOND_STORE }
        openMore()
        openItem("团队成员")
        waitForText("陈店主")
        compose.onNodeWithText("李前台").assertDoesNotExist()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths: the invite row must leave its buttons room
    fun job3_invites_listCreateQrRevoke() {
        ownerOpens("邀请码")
        waitForText("JHSTAFF1")
        compose.onNodeWithContentDescription("生成邀请码").performClick()
        compose.onNodeWithText("创建").performClick()
        // A second 二维码 button means the new invite's row has appeared.
        waitFor { compose.onAllNodesWithText("二维码").fetchSemanticsNodes().size == 2 }
        val created = state { merchant(Seed.MAIN_STORE).teamBook.invites.last().code }
        compose.onAllNodesWithText("二维码")[1].performClick()
        waitForText("邀请二维码")
        // While the QR dialog is open, the new code appears twice.
        compose.onAllNodesWithText(created).assertCountEquals(2)
        compose.onNodeWithText("关闭").performClick()
        // Revoke must be at least 30 dp wide, so the row's text cannot squeeze it out.
        compose.onAllNodesWithText("撤销")[0].assertWidthIsAtLeast(30.dp).performClick()
        waitForText("已撤销")
        // One 撤销 left means the revoked invite's row no longer offers it.
        waitFor { compose.onAllNodesWithText("撤销").fetchSemanticsNodes().size == 1 }
        assertTrue(state { merchant(Seed.MAIN_STORE).teamBook.invites.first { it.code == "JHSTAFF1" }.revoked })
    }

    @Test
    fun job4_acceptInviteFromDeepLink_wrongCodeRefusedThenRightCodeJoins() {
        signedInAs(Seed.STAFF_PHONE)
        // Opens MainActivity with a view intent for the invite link, which carries a wrong code
        // that the form starts with.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("brarerix-merchant://invite/WRONG123")).setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java))
        waitForText("接受邀请")
        compose.onNodeWithText("加入门店").performClick()
        waitForText("邀请码无效")
        compose.onNodeWithText("邀请码").performTextClearance()
        compose.onNodeWithText("邀请码").performTextInput("NANDIAN8")
        compose.onNodeWithText("加入门店").performClick()
        waitForText("已加入 $SECOND_STORE_NAME")
        assertTrue(state { Seed.SECOND_STORE in userByPhone(Seed.STAFF_PHONE)!!.memberships })
        compose.onNodeWithText("完成").performClick()
        // After finishing, access lists two stores for the staff user.
        waitFor { container.accessRepository.access.value?.availableStores?.size == 2 }
    }

    @Test
    fun job5_team_listEditNameRolePermissionsThenDeactivate() {
        ownerOpens("团队成员")
        waitForText("李前台")
        compose.onNodeWithText("李前台").performClick()
        waitForText("管理服务")
        compose.onNodeWithText("显示名称").performTextClearance()
        compose.onNodeWithText("显示名称").performTextInput("李小前")
        // The manager role plus switch 6 gives the permission set asserted below.
        compose.onNodeWithText("经理").performClick()
        toggle(6) // 管理服务 (service.manage); the member's own grants are already ticked
        compose.onNodeWithText("保存").performClick()
        // Waits until the membership's role is manager, which proves the save reached the server.
        val member = staffMember { it.role == "manager" }
        assertEquals(setOf("merchant.read", "order.read", "booking.read", "booking.write", "service.manage"), member.permissions)
        assertEquals("李小前", state { merchant(Seed.MAIN_STORE).teamBook.names[member.memberId] })
        editorClosed()
        waitForText("李小前")
        compose.onNodeWithText("李小前").performClick()
        waitForText("停用成员")
        compose.onNodeWithText("停用成员").performScrollTo().performClick()
        // The second 停用 is the confirm button of the deactivation prompt.
        compose.onNodeWithText("停用").performClick()
        waitFor { compose.onAllNodes(hasText("已停用", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        editorClosed()
        assertTrue(state { member.memberId in merchant(Seed.MAIN_STORE).teamBook.inactive })
    }

    private fun editorClosed() = waitFor { compose.onAllNodesWithText("编辑成员").fetchSemanticsNodes().isEmpty() }

    /**
     * Polls the staff user's main-store membership until done holds, then returns a fresh read;
     * getValue throws if the membership is missing.
     */
    private fun staffMember(done: (Membership) -> Boolean): Membership {
        waitFor { done(state { userByPhone(Seed.STAFF_PHONE)!!.memberships.getValue(Seed.MAIN_STORE) }) }
        return state { userByPhone(Seed.STAFF_PHONE)!!.memberships.getValue(Seed.MAIN_STORE) }
    }

    @Test
    fun job6_settings_togglePreferenceAndRegisterPushDevice() {
        // A saved push token gives the re-register button a token to send; the server then records
        // it for userId 1.
        PushTokenStore(ApplicationProvider.getApplicationContext()).save("push-token-0001")
        ownerOpens("设置")
        waitForText("订单预警")
        toggle(3) // 订单预警, off by default
        waitForText("已保存")
        // single() requires exactly one preferences entry for the store.
        assertEquals(true, state { merchant(Seed.MAIN_STORE).settings.preferences.values.single().orderWarning })
        compose.onNodeWithText("重新注册推送设备").performScrollTo().performClick()
        waitFor { state { devices["push-token-0001"]?.userId } == 1 }
    }

    @Test
    fun job7_operatingProfile_modulesSaveTabsFollow_thenPreset() {
        ownerOpens("经营设置")
        waitForText("预约排期")
        tab("预约").assertExists()
        // Turning off the timeline module and saving removes the 预约 tab.
        toggle(3) // 预约排期 (booking_timeline)
        compose.onNodeWithText("保存").performClick()
        waitForText("已保存")
        waitFor { compose.onAllNodes(hasText("预约") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
        // Applying the restaurant preset sets home to orders, turns inventory on and banquet_pack
        // off.
        compose.onNodeWithText("宴会酒店").performScrollTo().performClick()
        waitForText("餐厅")
        compose.onNodeWithText("餐厅").performClick()
        compose.onNodeWithText("应用行业预设").performScrollTo().performClick()
        waitForText("已应用行业预设")
        assertEquals("orders", state { merchant(Seed.MAIN_STORE).defaultHome })
        assertTrue(state { "inventory" in merchant(Seed.MAIN_STORE).modules && "banquet_pack" !in merchant(Seed.MAIN_STORE).modules })
    }

    @Test
    fun job8_channels_saveAndTestEmailAndSms_testNeedsRecipient() {
        ownerOpens("邮件通知")
        waitForText("启用邮件通知")
        // Test send is disabled until a recipient is set.
        compose.onNodeWithText("发送测试邮件").performScrollTo().assertIsNotEnabled()
        toggle(0)
        field("收件人（逗号 / 换行分隔）").performTextInput("boss@jinhua.cn")
        // Index 0 saves the email channel; index 1 below saves the SMS channel.
        compose.onAllNodesWithText("保存")[0].performScrollTo().performClick()
        waitForText("已保存")
        field("测试收件人（可选）").performTextInput("ops@jinhua.cn")
        compose.onNodeWithText("发送测试邮件").performScrollTo().assertIsEnabled().performClick()
        waitForText("测试邮件已发送")
        toggle(1)
        field("手机号（逗号 / 换行分隔）").performTextInput("13900000009")
        compose.onAllNodesWithText("保存")[1].performScrollTo().performClick()
        field("测试手机号（可选）").performTextInput("13900000009")
        compose.onNodeWithText("发送测试短信").performScrollTo().performClick()
        waitForText("测试短信已发送")
        val s = state { merchant(Seed.MAIN_STORE).settings }
        assertEquals(listOf("boss@jinhua.cn"), s.emails)
        assertEquals(listOf("13900000009"), s.phones)
        // Each test send is recorded as channel:recipient, in order.
        assertEquals(listOf("email:ops@jinhua.cn", "sms:13900000009"), s.sentTests)
    }

    @Test
    fun job9_auditLogs_listThenNextPage() {
        ownerOpens("操作日志")
        // 60 records span more than one page; 加载更多 disappears once all of them are loaded.
        waitForText("共 60 条记录")
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("加载更多"))
        compose.onNodeWithText("加载更多").performClick()
        waitFor { compose.onAllNodesWithText("加载更多").fetchSemanticsNodes().isEmpty() }
        // An entry on the second page must now be reachable in the list.
        list.performScrollToNode(hasText("绑定设备 #1"))
    }

    @Test
    fun job10_help_listThenOpenADocument() {
        ownerOpens("帮助中心")
        waitForText("邀请店员")
        // Opening a help document shows its body text.
        compose.onNodeWithText("邀请店员").performClick()
        waitForText("在「更多 → 邀请码」生成邀请码，店员在应用内输入或扫码即可加入本店。")
    }

    @Test
    fun job11_hardware_deviceCountsAndSubscription() {
        ownerOpens("硬件设备")
        // Device counts and the subscription state come from the seeded store.
        waitForText("厨房打印设备 2 台")
        waitForText("播报设备 1 台")
        waitForText("订阅有效")
    }

    @Test
    fun job12_cashierGuide_opensWithItsSteps() {
        ownerOpens("收银台")
        waitForText("收银使用指引")
        waitForText("在收银设备上用同一账号登录，即可扫码收款、结账与交班。")
    }

    private companion object {
        /**
         * Grid labels the owner sees; the staff list is a subset, and every owner label missing
         * from it must be hidden for staff.
         */
        val OWNER_ITEMS = listOf(
            "店铺资料", "店铺媒体", "菜单管理", "服务项目", "套餐管理", "门店码", "桌位管理", "备餐清单", "出菜看板",
            "库存管理", "共播墙", "租赁墙", "主持合作", "财务结算", "经营报表", "硬件设备", "评价管理", "会员管理",
            "婚礼计划", "投放中心", "团队成员", "邀请码", "操作日志", "经营设置", "邮件通知", "收银台", "帮助中心", "设置",
        )
        val STAFF_ITEMS = listOf("店铺资料", "门店码", "帮助中心", "设置")
    }
}

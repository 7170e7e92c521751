package tech.brarerix.merchant.dashboard

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import tech.brarerix.merchant.feature.dashboard.DashboardCodeScanner
import tech.brarerix.merchant.standin.PosSession
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.StoredOrder
import tech.brarerix.merchant.standin.bookingDesk
import tech.brarerix.merchant.standin.deviceClaims
import tech.brarerix.merchant.standin.loyaltyBook
import tech.brarerix.merchant.standin.notifications
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.standin.posFloor
import tech.brarerix.merchant.start.StartTestBase
import java.time.LocalDateTime

/** Dashboard jobs, each from MainActivity (log in as the owner, Dashboard tab) against the stand-in. */
class DashboardJobsTest : StartTestBase() {

    private val realScanner = DashboardCodeScanner.scan

    @After
    fun restoreScanner() {
        DashboardCodeScanner.scan = realScanner
    }

    private fun home() {
        logInAsOwner()
        waitForText("今日概览")
    }

    private fun has(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Waits for a clickable node with [text] (a sheet may still be busy) and clicks the first. */
    private fun click(text: String) {
        waitFor { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    }

    private fun openSheet(row: String, title: String) {
        click(row)
        waitForText(title)
    }

    private fun scrollTo(text: String) {
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
    }

    private fun <T> stand(block: () -> T): T = synchronized(server.state.lock, block)

    private fun orders() = stand { server.state.merchant(Seed.MAIN_STORE).orderBook.orders.values.toList() }

    /** Changes one seeded order of the main store on the stand-in. */
    private fun change(name: String, edit: (StoredOrder) -> StoredOrder) = stand {
        val book = server.state.merchant(Seed.MAIN_STORE).orderBook
        val stored = book.orders.values.first { it.order.customerName == name }
        book.orders[stored.order.id] = edit(stored)
        stored.order.id
    }

    /** The GMS scanner can't run here: the scan button gets a scanner that hands over [text]. */
    private fun scan(text: String) {
        DashboardCodeScanner.scan = { _, onText, _ -> onText(text) }
        compose.onNodeWithContentDescription("扫一扫").performClick()
    }

    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun job1_homeShowsKpisInboxMoneyCloseoutAndRecentOrders() {
        home()
        val d = runBlocking { container.merchantApi.dashboard() }
        // Two of the main store's orders were booked today and two wait for confirmation.
        waitForText("今日 2 单 · 待确认 2 单")
        waitForText("改期 1 · 退款 1")
        scrollTo("本月待收尾款")
        assertTrue(has("本月净收入 ¥${d.statistics.monthNetRevenue!!.toInt()}"))
        assertTrue(has("¥${d.statistics.monthBalanceDueTotal!!.toInt()}"))
        // Today's bookings still to be served (王芳's confirmed lunch) are listed as starting soon.
        scrollTo("11:00  王芳")
        scrollTo("今日收尾")
        scrollTo("最近订单")
        d.recentOrders.forEach { scrollTo(it.customerName!!) }
        // The waitlist row opens the front desk's waitlist.
        scrollTo("候补排队")
        click("候补排队")
        waitForText("候补名单")
    }

    @Test
    fun job2_inboxConfirmsAndDecidesRefundsAndReschedules() {
        // Two bookings wait for confirmation; two refunds and two reschedules wait for a decision.
        change("王芳") { it.copy(order = it.order.copy(refundRequestStatus = "pending")) }
        change("刘洋") { it.copy(order = it.order.copy(rescheduleStatus = "pending", rescheduleProposedLabel = "2030-01-01 晚宴")) }
        home()
        waitForText("改期 2 · 退款 2")

        // Confirming from the list returns to it (reloaded); the last one closes the sheet.
        openSheet("待确认", "待确认预约")
        click("确认接单")
        click("确认预约")
        waitFor { compose.onAllNodes(hasText("确认接单") and hasClickAction()).fetchSemanticsNodes().size == 1 }
        click("确认接单")
        click("确认预约")
        waitForText("今日 2 单 · 待确认 0 单")

        // The review list is ordered by event date: 王芳's refund and 刘洋's reschedule come first.
        openSheet("待审核", "待审核申请")
        click("同意退款")
        click("同意退款")
        click("同意改期")
        click("拒绝改期")
        waitForText("改期 1 · 退款 1")
        openSheet("待审核", "待审核申请")
        click("同意改期")
        click("同意改期")
        click("同意退款")
        click("拒绝退款")
        waitFor { !has("待审核") }

        val all = orders()
        assertEquals(0, all.count { it.status == "pending" })
        assertEquals(listOf("approved", "rejected"), all.mapNotNull { it.order.refundRequestStatus.takeIf { s -> s != "none" } }.sorted())
        assertEquals(listOf("approved", "rejected"), all.mapNotNull { it.order.rescheduleStatus.takeIf { s -> s != "none" } }.sorted())
        assertEquals("refunded", all.first { it.order.customerName == "王芳" }.status)
        assertEquals("rejected", all.first { it.order.customerName == "刘洋" }.order.rescheduleStatus)
    }

    @Test
    fun job3_notificationsUnreadCountListReadOneAndAll() {
        home()
        val unread = stand { server.state.merchant(Seed.MAIN_STORE).notifications.items.count { it.isRead != true } }
        waitFor { runCatching { compose.onNodeWithContentDescription("消息通知").assert(hasText(unread.toString())) }.isSuccess }
        compose.onNodeWithContentDescription("消息通知").performClick()
        waitForText("门店资料已审核通过")
        compose.onNodeWithText("门店资料已审核通过").performClick()
        waitFor { stand { server.state.merchant(Seed.MAIN_STORE).notifications.items.count { it.isRead != true } } == unread - 1 }
        click("全部已读")
        waitFor { stand { server.state.merchant(Seed.MAIN_STORE).notifications.items.none { it.isRead != true } } }
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("今日概览")
        waitFor { runCatching { compose.onNodeWithContentDescription("消息通知").assert(!hasText(unread.toString())) }.isSuccess }
    }

    @Test
    fun job4_scanRoutesOrderTableMemberInviteAndUnknownText() {
        // 张伟's order carries an order number that the app searches for itself ("MO" and digits).
        change("张伟") { it.copy(order = it.order.copy(orderNumber = "MO" + it.order.orderNumber!!.drop(2))) }
        home()
        val order = orders().first { it.order.customerName == "张伟" }.order
        val member = stand { server.state.merchant(Seed.MAIN_STORE).loyaltyBook.customers.values.first() }
        // Text the app can't place goes to scan resolve, whose answer is shown.
        scan("HELLO WORLD")
        waitForToast("未找到与「HELLO WORLD」对应的会员、桌台或订单")
        scan("brarerix-merchant://orders/${order.id}")
        waitForText(order.orderNumber!!)
        compose.onNodeWithContentDescription("返回").performClick()
        // A table code opens the table board, which offers to seat the free table.
        val table = stand { server.state.merchant(Seed.MAIN_STORE).bookingDesk.resources.values.first { it.name == "A01" } }
        scan("wi${Seed.MAIN_STORE}r${table.id}")
        waitForText("开台 · A01")
        compose.onNodeWithText("取消").performClick()
        compose.onNodeWithContentDescription("返回").performClick()
        // A member code opens that loyalty customer under More.
        scan("ml:${member.memberCode}")
        waitForText("会员操作 #${member.id}")
        click("工作台")
        scan("brarerix-merchant://invite/NANDIAN8")
        waitForText("接受邀请")
        waitForText("NANDIAN8")
        // An order-number code opens 订单 searching for it: that order alone is listed.
        click("工作台")
        scan(order.orderNumber!!)
        waitForText("搜索订单号/客户/电话")
        waitForText("张伟")
        assertTrue(!has("王芳"))
    }

    @Test
    fun job5_deviceClaimPreviewConfirmListedAndRefusedAgain() {
        home()
        scan("dp:CT7Q2M9X4K")
        waitForText("型号：BX-POS 8")
        waitForText("序列号：SN20260001")
        waitForText("绑定门店：$MAIN_STORE_NAME")
        click("确认绑定")
        waitForToast("设备 SN20260001 绑定成功")
        val devices = runBlocking { container.merchantApi.storeDevices("cashier") }.devices
        assertEquals(listOf("BX-POS 8 SN20260001"), devices.map { it.label })
        assertEquals(Seed.MAIN_STORE, stand { server.state.deviceClaims.devices.first().claimedBy })
        scan("dp:CT7Q2M9X4K")
        waitForToast("该设备已被绑定")
        scan("dp:NOPE12345")
        waitForToast("设备码无效，请核对后重试")
    }

    @Test
    fun job6_anOrderChangedOnTheStandInReloadsHome() {
        home()
        waitForText("今日 2 单 · 待确认 2 单")
        val id = change("周婷") { it.copy(order = it.order.copy(status = "confirmed")) }
        server.state.orderChanged(Seed.MAIN_STORE, id)
        waitForText("今日 2 单 · 待确认 1 单")
    }

    @Test
    fun liveReloadCountsTablesOnceWalkInIsGranted() {
        stand { server.state.merchant(Seed.MAIN_STORE).modules = Seed.ALL_MODULES - "walk_in" }
        home()
        // Walk-in is granted while home stays open, and table A01 waits to be cleared.
        val id = orders().first { it.order.customerName == "周婷" }.order.id
        stand {
            val main = server.state.merchant(Seed.MAIN_STORE)
            main.modules = Seed.ALL_MODULES
            main.posFloor.sessions[main.bookingDesk.resources.values.first { it.name == "A01" }.id] =
                PosSession(id, LocalDateTime.now(), closed = true)
        }
        runBlocking { container.accessRepository.refresh() }
        server.state.orderChanged(Seed.MAIN_STORE, id)
        waitFor { runCatching { scrollTo("待清台") }.isSuccess }
    }
}

package tech.brarerix.merchant.booking

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.bookingDesk
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.standin.posFloor
import tech.brarerix.merchant.start.StartTestBase

/** Front-desk jobs (9, 10, and job 4's batch of tables), from MainActivity against the stand-in. */
class FrontdeskJobsTest : StartTestBase() {

    private val main get() = server.state.merchant(Seed.MAIN_STORE)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))

    /** The staff member of a dine-in shop (walk-in, no resource queue): the front-desk tab is the table board. */
    private fun logInAtDineInShop() {
        synchronized(server.state.lock) {
            val staff = server.state.userByPhone(Seed.STAFF_PHONE)!!
            val member = staff.memberships.getValue(Seed.MAIN_STORE)
            staff.memberships[Seed.MAIN_STORE] = member.copy(modules = setOf("dashboard", "orders", "booking_timeline", "walk_in"))
        }
        logInAsStaff()
        waitForText("A01")
    }

    private fun tableId(name: String) = synchronized(server.state.lock) { main.bookingDesk.resources.values.first { it.name == name }.id }

    @Test
    fun job9_todayBoardShowsInboxWaitlistQueueAndStages() {
        logInAsOwner()
        click("前台")
        waitForText("候补 · 待处理 1 · 已通知 1 · 可转单 2")
        // Today's seed orders: one confirmed (still to come), one in progress.
        scrollTo("今日队列 · 2")
        scrollTo("王芳")
        scrollTo("现场阶段 · 进行中 2")
        scrollTo("王芳")
        click("王芳")
        val number = synchronized(server.state.lock) { main.orderBook.orders.values.first { it.order.customerName == "王芳" }.order.orderNumber!! }
        waitForText(number)
    }

    @Test
    fun job10_tableIsOpenedShownDinedClosedAndReleased() {
        logInAtDineInShop()
        // A floor with one zone needs no zone tabs; no table is taken yet.
        waitForText("包间 2")
        click("1楼 3")
        waitFor { compose.onAllNodes(hasText("包间 2")).fetchSemanticsNodes().isEmpty() }
        click("全部 5")
        click("用餐中")
        waitForText("当前筛选下暂无桌台")
        compose.onAllNodes(hasText("全部")).onFirst().performClick()
        // Open A01 for four guests.
        val a01 = tableId("A01")
        scrollTo("A01")
        compose.onAllNodes(hasText("开台")).onFirst().performClick()
        waitForText("开台 · A01")
        compose.onNodeWithText("人数").performTextReplacement("4")
        click("确定")
        // The banner goes above A01, which the list keeps in view.
        waitFor { synchronized(server.state.lock) { a01 in main.posFloor.sessions } }
        waitFor { runCatching { scrollTo("开台成功") }.isSuccess }
        val orderId = synchronized(server.state.lock) { main.posFloor.sessions.getValue(a01).orderId }
        // Its code.
        scrollTo("A01")
        compose.onAllNodes(hasText("桌码")).onFirst().performClick()
        waitForText("场景值 m${Seed.MAIN_STORE}t$a01")
        click("关闭")
        // Dining for its order, then back.
        scrollTo("A01")
        click("点单")
        waitForText("点餐", substring = true)
        Espresso.pressBack()
        waitForText("A01")
        scrollTo("A01")
        click("关台")
        // The board reloads at once: its summary counts A01, and the 待清台 filter holds it.
        waitFor { runCatching { scrollTo("超时 0 · 待清台 1") }.isSuccess }
        click("待清台")
        waitForText("确认清台")
        assertEquals("completed", synchronized(server.state.lock) { main.orderBook.orders.getValue(orderId).status })
        click("确认清台")
        waitFor { synchronized(server.state.lock) { a01 !in main.posFloor.sessions } }
        // The banner is set once the reply arrives, which may be after the stand-in changed.
        waitFor { runCatching { scrollTo("已确认清台") }.isSuccess }
    }

    @Test
    fun job4_batchCreatesTablesFromTheTableBoard() {
        logInAtDineInShop()
        compose.onNodeWithContentDescription("桌位管理").performClick()
        waitForText("批量开台 / 撤台")
        compose.onNodeWithText("前缀 / 映射码").performTextReplacement("C")
        compose.onNodeWithText("止号").performTextReplacement("3")
        click("创建")
        waitFor { runCatching { scrollTo("C003") }.isSuccess }
        val names = synchronized(server.state.lock) { main.bookingDesk.resources.values.filter { it.dineIn }.map { it.name } }
        assertTrue(names.containsAll(listOf("C001", "C002", "C003")))
    }

    private fun waitForText(text: String, substring: Boolean) =
        waitFor { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
}

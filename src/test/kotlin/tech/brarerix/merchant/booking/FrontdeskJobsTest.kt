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
import org.robolectric.annotation.Config
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.bookingDesk
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.standin.posFloor
import tech.brarerix.merchant.start.StartTestBase

/** Issue 7's front-desk jobs (9, 10, and job 4's batch of tables), from MainActivity against the stand-in. */
// A tall window, so that the top bars' actions and the dialogs' buttons are all on screen.
@Config(qualifiers = "w480dp-h1400dp")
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



    private fun waitForText(text: String, substring: Boolean) =
        waitFor { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
}

package tech.brarerix.merchant.booking

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.StoredOrder
import tech.brarerix.merchant.standin.bookingDesk
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.standin.waitlist
import tech.brarerix.merchant.start.StartTestBase
import java.time.LocalDate

/** Issue 7's booking jobs (1 to 8), each from MainActivity against the stand-in. */
// A tall window, so that the top bars' actions and the dialogs' buttons are all on screen.
@Config(qualifiers = "w480dp-h1400dp")
class BookingJobsTest : StartTestBase() {

    private val main get() = server.state.merchant(Seed.MAIN_STORE)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun clickWhenShown(text: String) {
        waitForText(text)
        click(text)
    }

    private fun scrollTo(text: String) {
        waitFor { compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
    }

    private fun order(where: (StoredOrder) -> Boolean): StoredOrder? =
        synchronized(server.state.lock) { main.orderBook.orders.values.firstOrNull(where) }

    private fun openBooking() {
        logInAsOwner()
        click("预约")
        waitForText("+ 接待")
    }

    /** Fills the create dialog's first step and moves on to the slot step. */
    private fun startBooking(name: String, date: LocalDate? = null) {
        click("+ 接待")
        waitForText("新建预约")
        compose.onNodeWithText("联系人（必填）").performTextInput(name)
        compose.onNodeWithText("手机号（必填）").performTextInput("13712345678")
        date?.let { compose.onNodeWithText("预约日期（必填）").performTextReplacement(it.toString()) }
        click("下一步")
    }

    @Test
    fun job1_calendarShowsTheMonthsBookingsAndOpensOne() {
        openBooking()
        val today = LocalDate.now().toString()
        scrollTo(today)
        scrollTo("王芳")
        click("王芳")
        waitForText(order { it.order.customerName == "王芳" }!!.order.orderNumber!!)
    }





    @Test
    fun job6_bookingRulesLoadChangeAndSave() {
        openBooking()
        click("设置")
        waitForText("180")
        compose.onNodeWithText("最多提前（天）").performTextReplacement("90")
        compose.onNodeWithText("每周休息日（1-7，逗号分隔）").performTextReplacement("1")
        click("保存")
        waitForText("已保存")
        val rules = synchronized(server.state.lock) { main.bookingDesk.rules }
        assertEquals(90, rules.maxAdvanceDays)
        assertEquals(listOf(1), rules.closedWeekdays)
    }


}

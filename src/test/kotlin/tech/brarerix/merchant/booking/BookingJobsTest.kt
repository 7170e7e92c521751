/*
 * Drives the booking screens end to end through the Compose test rule from StartTestBase. Each
 * test logs in as the owner, then checks both the UI and the test server's main-store records.
 * Reads of server state are taken under server.state.lock. The helpers wrap node lookups with
 * waits because each screen loads its data asynchronously after a click.
 */
package tech.brarerix.merchant.booking

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.StoredOrder
import tech.brarerix.merchant.standin.bookingDesk
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.standin.waitlist
import tech.brarerix.merchant.start.StartTestBase
import java.time.LocalDate

/** Booking jobs (1 to 8), each from MainActivity against the stand-in. */
class BookingJobsTest : StartTestBase() {

    /**
     * A getter, so each use looks the main store up again instead of holding one captured record.
     */
    private val main get() = server.state.merchant(Seed.MAIN_STORE)

    /**
     * onNodeWithText expects exactly one match, so this helper suits only texts that appear once
     * on screen.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Clicks a button that may sit below the fold of a scrolling dialog or form. */
    private fun clickScrolled(text: String) =
        compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /** Scrolls a list to [text] once a reload has listed it. */
    private fun scrollToListed(text: String) = waitFor { runCatching { scrollTo(text) }.isSuccess }

    /**
     * Waits for the text before clicking, since clicking a node that has not loaded yet would fail
     * at once.
     */
    private fun clickWhenShown(text: String) {
        waitForText(text)
        click(text)
    }

    private fun scrollTo(text: String) {
        // Waits until some scrollable container exists, then scrolls only the first one found; a
        // second list on screen is not searched.
        waitFor { compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
    }

    /** The button [text] beside the line [row] in a list's card. */
    private fun rowButton(row: String, text: String) =
        compose.onNode(hasText(text) and hasClickAction() and hasAnySibling(hasText(row)))

    /**
     * Returns the first stored order matching where, or null while none does, so it also serves as
     * a polling condition inside waitFor.
     */
    private fun order(where: (StoredOrder) -> Boolean): StoredOrder? =
        synchronized(server.state.lock) { main.orderBook.orders.values.firstOrNull(where) }

    private fun openBooking() {
        logInAsOwner()
        click("预约")
        waitForText("+ 接待")
    }

    /** Fills the create dialog's first step and moves on to the slot step. */
    private fun startBooking(name: String, date: LocalDate? = null) {
        // The phone number is always the same. The date field is replaced only when a date is
        // given; otherwise the dialog's own default stays.
        click("+ 接待")
        waitForText("新建预约")
        compose.onNodeWithText("联系人（必填）").performTextInput(name)
        compose.onNodeWithText("手机号（必填）").performTextInput("13712345678")
        date?.let { compose.onNodeWithText("预约日期（必填）").performTextReplacement(it.toString()) }
        clickScrolled("下一步")
    }

    @Test
    fun job1_calendarShowsTheMonthsBookingsAndOpensOne() {
        openBooking()
        val today = LocalDate.now().toString()
        // Today's date must be listed before the customer's booking is scrolled to and opened; the
        // detail screen is recognised by the stored order number.
        scrollTo(today)
        scrollTo("王芳")
        click("王芳")
        waitForText(order { it.order.customerName == "王芳" }!!.order.orderNumber!!)
    }

    @Test
    fun job2_createsABookingInThreeStepsAndTakesTheSlot() {
        openBooking()
        // The first step is submitted without a phone on purpose, so the validation message must
        // appear before the phone is typed.
        click("+ 接待")
        waitForText("新建预约")
        compose.onNodeWithText("联系人（必填）").performTextInput("林客")
        clickScrolled("下一步")
        waitForText("请填写手机号")
        compose.onNodeWithText("手机号（必填）").performTextInput("13712345678")
        clickScrolled("下一步")
        // The slot step offers the lunch session with one place left, and moving on books that
        // slot.
        waitForText("午宴 · 余量1")
        clickScrolled("下一步")
        clickWhenShown("创建预约")
        // The order is created asynchronously, so the server is polled before the record is read.
        waitFor { order { it.order.contactName == "林客" } != null }
        val created = order { it.order.contactName == "林客" }!!
        waitForText(created.order.orderNumber!!)
        assertEquals(11, created.resourceId)
        // Back on the calendar, the same resource and day now offer only the evening slot.
        Espresso.pressBack()
        waitForText("+ 接待")
        startBooking("下一位")
        waitForText("晚宴 · 余量1")
    }

    @Test
    fun job3_waitlistEditsAnEntryAndConvertsOneToAnOrder() {
        openBooking()
        click("候补")
        waitForText("钱多多 · 13900000031")
        // Edits the first listed entry, marking it notified and adding a note; the save is
        // confirmed by the note line shown on the list.
        compose.onAllNodesWithText("编辑").onFirst().performClick()
        clickWhenShown("已通知")
        compose.onNodeWithText("备注").performTextInput("已留位")
        click("保存")
        waitForText("备注：已留位")
        compose.onAllNodesWithText("转订单").onFirst().performClick()
        waitFor { order { it.order.contactName == "钱多多" } != null }
        waitForText(order { it.order.contactName == "钱多多" }!!.order.orderNumber!!)
        // After conversion the entry must read converted and still carry the note saved earlier.
        val entry = synchronized(server.state.lock) { main.waitlist.entries.values.first { it.contactName == "钱多多" } }
        assertEquals("converted", entry.status)
        assertEquals("已留位", entry.note)
    }

    @Test
    fun job4_resourcesAreCreatedSwitchedOffAndDeleted() {
        // A new resource with capacity 30 is switched off and then deleted. The server is polled
        // after each step because the list changes only after a reload.
        openBooking()
        click("资源")
        clickWhenShown("新增")
        compose.onNodeWithText("名称").performTextInput("露台厅")
        compose.onNodeWithText("容量").performTextInput("30")
        click("保存")
        waitFor { synchronized(server.state.lock) { main.bookingDesk.resources.values.any { it.name == "露台厅" } } }
        scrollToListed("露台厅")
        rowButton("露台厅", "停用").performClick()
        waitFor { synchronized(server.state.lock) { main.bookingDesk.resources.values.first { it.name == "露台厅" }.active.not() } }
        rowButton("露台厅", "删除").performClick()
        // The row must vanish from the UI before the server record is checked for removal.
        waitFor { compose.onAllNodes(hasText("露台厅")).fetchSemanticsNodes().isEmpty() }
        assertNull(synchronized(server.state.lock) { main.bookingDesk.resources.values.firstOrNull { it.name == "露台厅" } })
    }

    @Test
    fun job5_resourceCategoriesAreCreatedAndDeleted() {
        openBooking()
        click("资源")
        clickWhenShown("分类")
        waitForText("宴会厅")
        // A category that still holds halls is refused, and the refusal is shown.
        rowButton("宴会厅", "删除").performClick()
        waitForText("分类下还有资源，不能删除")
        click("新增")
        compose.onNodeWithText("分类名称").performTextInput("露台")
        click("保存")
        // The saved category appears only after the list reloads, so the scroll is retried until
        // it succeeds.
        scrollToListed("露台")
        rowButton("露台", "删除").performClick()
        waitFor { compose.onAllNodes(hasText("露台")).fetchSemanticsNodes().isEmpty() }
        assertNull(synchronized(server.state.lock) { main.bookingDesk.categories.values.firstOrNull { it.name == "露台" } })
    }

    @Test
    fun job6_bookingRulesLoadChangeAndSave() {
        openBooking()
        click("设置")
        // Seeing 180, the stored advance limit, shows the rules have loaded before any field is
        // replaced.
        waitForText("180")
        compose.onNodeWithText("最多提前（天）").performTextReplacement("90")
        compose.onNodeWithText("每周休息日（1-7，逗号分隔）").performTextReplacement("1")
        clickScrolled("保存")
        waitForText("已保存")
        val rules = synchronized(server.state.lock) { main.bookingDesk.rules }
        assertEquals(90, rules.maxAdvanceDays)
        // The weekday text "1" must come back parsed as a one-element list.
        assertEquals(listOf(1), rules.closedWeekdays)
    }

    @Test
    fun job7_generatedSlotsAreOfferedForTheirDates() {
        // Slots are generated for this day and the next, then the create flow is run for this day
        // to see one of them offered.
        val day = LocalDate.now().plusDays(20)
        openBooking()
        click("排位")
        waitForText("开始日期")
        compose.onNodeWithText("开始日期").performTextReplacement(day.toString())
        compose.onNodeWithText("结束日期").performTextReplacement(day.plusDays(1).toString())
        click("开始生成")
        // Two halls, two days, two sessions each.
        waitForText("已生成 8 个档期")
        Espresso.pressBack()
        waitForText("+ 接待")
        startBooking("远期客", day)
        waitForText("午宴 · 余量1")
    }

    @Test
    fun job8_resourceAvailabilityShowsTodaysSlotsOfAResource() {
        logInAsOwner()
        click("前台")
        clickWhenShown("资源")
        clickWhenShown("玫瑰厅")
        waitForText("玫瑰厅 · 今日时段")
        // Today's lunch in this hall is booked by a seed order; the evening is free.
        waitFor { compose.onAllNodes(hasText("full · 余0", substring = true)).fetchSemanticsNodes().size == 1 }
        compose.onNode(hasText("available · 余1", substring = true)).assertExists()
    }
}

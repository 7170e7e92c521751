/*
 * Drives the Orders tab from login through list, detail, dining and deep links, checking after
 * each tap both what is shown and the order stored in server.state. Most helpers wrap Compose
 * matchers so that rows, chips, dialog fields and buttons are picked without mixing them up with
 * equal texts elsewhere. State is read under server.state.lock, both for assertions and as the
 * condition of waitFor loops that wait out the network round trip. Several tests also write to
 * state directly, ahead of the UI step that reads it, to set up a case.
 */
package tech.brarerix.merchant.orders

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.brarerix.merchant.MainActivity
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.StoredOrder
import tech.brarerix.merchant.standin.diningDesk
import tech.brarerix.merchant.standin.eventRuns
import tech.brarerix.merchant.standin.guestCheckouts
import tech.brarerix.merchant.standin.menuBook
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.standin.wallDesk
import tech.brarerix.merchant.start.StartTestBase

/** Orders jobs, each from MainActivity (log in, Orders tab) against the stand-in. */
class OrdersJobsTest : StartTestBase() {

    /**
     * A getter, so each use looks up the main store again in the current server state.
     */
    private val store get() = server.state.merchant(Seed.MAIN_STORE)

    /**
     * Returns the first order whose customerName matches. Tests use it as a key, so each customer
     * must have one order in the seeded data.
     */
    private fun order(customer: String): StoredOrder =
        synchronized(server.state.lock) { store.orderBook.orders.values.first { it.order.customerName == customer } }

    private fun node(text: String): SemanticsNodeInteraction = compose.onNodeWithText(text)

    private fun back() = compose.onNodeWithContentDescription("返回").performClick()

    /**
     * Restricted to dialogs, so a dialog's Confirm or field is not mistaken for the same text on
     * the screen behind it.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /** A filter or mode chip; the filter row (a lazy row) is scrolled to it first. */
    private fun chip(text: String): SemanticsNodeInteraction {
        // 列表 and 队列 are mode chips that need no scrolling; every other chip is scrolled into view
        // first.
        if (text != "列表" && text != "队列") {
            // The filter row is the horizontally scrolling node that offers scroll-to-node and
            // does not contain 列表. That last test keeps the mode row out of the match.
            compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange) and !hasAnyDescendant(hasText("列表")))
                .performScrollToNode(hasText(text))
        }
        // Only chips define Selected, which tells a chip apart from a row's status label that
        // carries the same words.
        return compose.onNode(hasText(text) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected))
    }

    /** The vertical lazy list of the screen shown (orders or dining). */
    private val lazyList = hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    private fun list() = compose.onNode(lazyList)

    /** Waits for the orders list, as after going back: it shows again once it has reloaded. */
    private fun listShown() = waitFor { compose.onAllNodes(lazyList).fetchSemanticsNodes().size == 1 }

    /** Whether the list holds exactly [n] rows (its scroll-to-index action refuses an index past the end). */
    private fun hasRows(n: Int): Boolean =
        runCatching { list().performScrollToIndex(n - 1) }.isSuccess && runCatching { list().performScrollToIndex(n) }.isFailure

    /** Scrolls the orders list to [customer]'s row and opens it. */
    private fun openRow(customer: String) {
        // The list is awaited first, since after back() it reloads before it can be scrolled.
        listShown()
        list().performScrollToNode(hasText(customer))
        node(customer).performClick()
        // Opening the row is confirmed by the order number the detail shows, which is read from
        // state.
        waitForText("订单号：${order(customer).order.orderNumber}")
    }

    /**
     * Polls until no node has the text, used both to check an action is absent and to wait for a
     * snackbar to leave.
     */
    private fun rowGone(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /** A text inside the list's row of [customer] (its status chip or its action button). */
    private fun inRow(customer: String, text: String) = compose.onNode(hasText(text) and hasAnyAncestor(hasText(customer)))

    /** The one clickable [text] once the screen left behind has gone. */
    private fun button(text: String): SemanticsNodeInteraction {
        // waitFor until there is exactly one match, because the screen left behind can still hold
        // a button with the same text for a moment.
        val matcher = hasText(text) and hasClickAction()
        waitFor { compose.onAllNodes(matcher).fetchSemanticsNodes().size == 1 }
        return compose.onNode(matcher)
    }

    private fun <T> inState(read: () -> T): T = synchronized(server.state.lock) { read() }

    /** Logs in (staff, one store) and opens the Orders tab's list (newest first; one row fits the screen). */
    private fun openOrders(owner: Boolean = false) {
        // Staff is the default. The owner login is taken only where a test asks for it, as job6
        // does.
        if (owner) logInAsOwner() else logInAsStaff()
        compose.onNode(hasText("订单") and hasClickAction()).performClick()
        // 周婷's row showing is the sign that the list has loaded.
        waitForText("周婷")
    }

    private fun openDetail(customer: String, owner: Boolean = false) {
        openOrders(owner)
        openRow(customer)
    }

    @Test
    fun job1_listFiltersModesAndSearch() {
        openOrders()
        // Counts from the seeded orders: 9 rows in all, 1 refund request, 2 pending and 2 queued
        // for today. The phone search leaves 1 row, 周婷's.
        waitFor { hasRows(9) }
        chip("退款申请").performClick()
        waitForText("赵敏"); waitFor { hasRows(1) }
        chip("改期申请").performClick()
        waitForText("杨磊"); rowGone("赵敏")
        chip("待确认").performClick()
        waitFor { hasRows(2) }
        waitForText("周婷"); list().performScrollToNode(hasText("张伟"))
        chip("全部").performClick()
        chip("队列").performClick()
        waitFor { compose.onAllNodes(hasText("今日 2 单", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        waitFor { hasRows(2) }
        waitForText("王芳"); list().performScrollToNode(hasText("刘洋"))
        chip("列表").performClick()
        waitFor { hasRows(9) }
        node("搜索订单号/客户/电话").performTextInput("13900000018")
        waitFor { hasRows(1) }
        waitForText("周婷")
    }

    @Test
    fun job2_detailOffersTheActionsOfItsState() {
        openDetail("赵敏")
        listOf("同意退款", "拒绝退款", "标记到场", "取消订单").forEach { waitForText(it) }
        // A refund request adds refund and arrival actions but no accept button. The pending order
        // 张伟 gets the reverse.
        rowGone("确认接单")
        back()
        openRow("张伟")
        waitForText("取消订单")
        rowGone("标记到场"); rowGone("同意退款")
        node("确认接单").assertExists()
    }

    @Test
    fun job3_actionsMoveTheOrderOnAndTheListShowsIt() {
        openOrders()
        list().performScrollToNode(hasText("张伟"))
        inRow("张伟", "确认接单").performClick()
        // The row's accept button changes status to confirmed on the server, and the row's chip
        // then reads 已确认.
        waitFor { order("张伟").status == "confirmed" }
        waitFor { compose.onAllNodes(hasText("已确认") and hasAnyAncestor(hasText("张伟"))).fetchSemanticsNodes().isNotEmpty() }

        openRow("王芳")
        button("标记到场").performScrollTo().performClick()
        waitFor { order("王芳").status == "in_progress" }
        waitForText("操作成功"); rowGone("操作成功") // the snackbar would cover the button
        button("完成订单").performScrollTo().performClick()
        // The balance is still due: the stand-in refuses until it is marked as taken offline.
        inDialog("Confirm").performClick()
        waitForText("尾款未结清，请先收取尾款")
        // The checkbox in the dialog is ticked to mark the balance as taken offline, and the
        // second Confirm then goes through.
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        inDialog("Confirm").performClick()
        waitFor { order("王芳").status == "completed" }
        // Completing after that mark leaves balanceDue at exactly 0.
        assertEquals(0.0, order("王芳").balanceDue, 0.0)
        back()
        openRow("周婷")
        button("取消订单").performScrollTo().performClick()
        inDialog("Confirm").performClick()
        waitForText("请填写取消原因")
        // A cancel with no reason is refused in the UI and leaves the status at pending. The
        // reason typed after it is stored as merchantNotes.
        assertEquals("pending", order("周婷").status)
        inDialog("取消原因").performTextInput("客户改期")
        inDialog("Confirm").performClick()
        waitFor { order("周婷").status == "cancelled" }
        assertEquals("客户改期", order("周婷").order.merchantNotes)
        back()
        listShown()
        list().performScrollToNode(hasText("周婷"))
        waitFor { compose.onAllNodes(hasText("已取消") and hasAnyAncestor(hasText("周婷"))).fetchSemanticsNodes().isNotEmpty() }
        list().performScrollToNode(hasText("王芳"))
        inRow("王芳", "已完成").assertExists()
    }

    @Test
    fun job3_refundAndRescheduleReviewsApprovedAndRejected() {
        openOrders()
        // The proposed slot label is read before approval, because approval moves it into
        // bookingSlotLabel.
        val proposed = order("杨磊").order.rescheduleProposedLabel
        list().performScrollToNode(hasText("杨磊"))
        inRow("杨磊", "同意改期").performClick()
        waitFor { order("杨磊").order.rescheduleStatus == "approved" }
        assertEquals(proposed, order("杨磊").order.bookingSlotLabel)
        // Once approved, the row's pending-reschedule label goes away.
        waitFor { compose.onAllNodes(hasText("改期待审") and hasAnyAncestor(hasText("杨磊"))).fetchSemanticsNodes().isEmpty() }

        openRow("赵敏")
        button("拒绝退款").performScrollTo().performClick()
        inDialog("处理备注（可选）").performTextInput("已过退款期")
        inDialog("Confirm").performClick()
        waitFor { order("赵敏").order.refundRequestStatus == "rejected" }
        // Rejecting the refund keeps the order confirmed, stores the note, and takes away the
        // approve action.
        assertEquals("confirmed", order("赵敏").status)
        assertEquals("已过退款期", order("赵敏").order.merchantNotes)
        rowGone("同意退款")
    }

    @Test
    fun job4_eventRunAdvancesAndTicksATask() {
        openDetail("王芳")
        waitForText("推进到：已到场")
        node("推进到：已到场").performScrollTo().performClick()
        // Advancing the run moves its stage to arrived and also moves the order to in_progress.
        waitFor { inState { store.eventRuns.runs[order("王芳").order.id]?.stage?.api } == "arrived" }
        waitFor { order("王芳").status == "in_progress" }
        waitForText("推进到：布置中")
        node("确认菜单与桌数").performScrollTo()
        // The first 待办 node is tapped, which ticks tasks[0]. The counter then shows 1 done out of
        // 4.
        compose.onAllNodes(hasText("待办"))[0].performClick()
        waitFor { inState { store.eventRuns.runs[order("王芳").order.id]!!.tasks[0].status } == "done" }
        waitForText("任务 1 / 4")
    }

    @Test
    fun job5_guestCheckoutQrIssuedThenRefreshed() {
        openDetail("张伟")
        val id = order("张伟").order.id
        node("客户扫码结账").performScrollTo().performClick()
        // The code asks for the full ¥10800 still due.
        waitForText("待付 ¥10800")
        val first = synchronized(server.state.lock) { store.guestCheckouts.codes.getValue(id).token }
        // Half a yuan is paid meanwhile: the refreshed code asks for the amount with its cents.
        synchronized(server.state.lock) { store.orderBook.orders[id] = order("张伟").let { it.copy(paid = it.paid + 0.5) } }
        inDialog("刷新").performClick()
        // A new token shows that the refresh issued a fresh code and did not just redraw the old
        // one.
        waitFor { synchronized(server.state.lock) { store.guestCheckouts.codes.getValue(id).token } != first }
        waitForText("待付 ¥10799.5")
    }

    @Test
    fun job6_wallLeaseAndCohostRequestedFromAnOrder() {
        openDetail("王芳", owner = true)
        val id = order("王芳").order.id
        node("申请租赁墙").performScrollTo().performClick()
        inDialog("备注").performTextInput("婚宴大屏")
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        inDialog("提交").performClick()
        // Both the note and the ticked cohost box are stored on the lease, and exactly one offer
        // exists for the order.
        waitFor { inState { store.wallDesk.leases.any { it.orderId == id } } }
        inState {
            val lease = store.wallDesk.leases.single { it.orderId == id }
            assertTrue(lease.note == "婚宴大屏" && lease.attachCohost)
            assertEquals(1, store.wallDesk.offers.count { it.merchantOrderId == id })
        }
        waitForText("租赁墙申请已提交"); rowGone("租赁墙申请已提交") // the snackbar would cover the button
        // The lease brought a cohost offer with it: a second one for the order is refused.
        node("申请共播墙").performScrollTo().performClick()
        inDialog("提交").performClick()
        // The second request is refused with a message, and the offer count for the order stays at
        // 1.
        waitForText("该订单已有待处理的共播申请")
        assertEquals(1, inState { store.wallDesk.offers.count { it.merchantOrderId == id } })
    }

    @Test
    fun job7_diningAddsLowersVoidsAndSubmits() {
        // 张伟's banquet has no dining tab yet (the kitchen seed gives 王芳, 刘洋 and 杨磊 theirs).
        openDetail("张伟")
        val id = order("张伟").order.id
        // The menu item is written into state before 点餐 opens, so the menu loads it with the rest.
        synchronized(server.state.lock) { store.menuBook.items[9107] = MenuItemRecord(9107, 71, "item", "椒麻鸡", price = "56.00", unit = "份") } // as 菜单管理 saves it
        node("点餐").performScrollTo().performClick()
        waitForText("点餐 · 未开台")
        list().performScrollToNode(hasText("椒麻鸡"))
        list().performScrollToNode(hasText("手抓羊肉"))
        // 手抓羊肉 needs a spice choice and a portion. Adding it without a portion is refused, and the
        // dish is added once 大份 is picked and the quantity raised to 2.
        compose.onNode(hasText("手抓羊肉") and hasClickAction()).performClick()
        inDialog("微辣").performClick()
        inDialog("加入").performClick()
        waitForText("请选择份量")
        inDialog("大份").performClick()
        inDialog("＋").performClick()
        inDialog("加入").performClick()
        waitForText("手抓羊肉（微辣、大份） ×2")
        fun lines() = inState { store.diningDesk.tabs.getValue(id).lines.toList() }
        // 216.00 is two portions at 108.00 each; 108.00 is the line total checked after lowering
        // to one.
        assertEquals("216.00", lines().single().lineTotal)

        rowGone("请选择份量") // the snackbar would cover the combo row
        list().performScrollToNode(hasText("选套餐"))
        node("选套餐").performClick()
        inDialog("加入").performClick()
        waitFor { lines().size == 2 }
        waitForText("提交下单（2）")
        // Only the dish line has a lower button (the combo line has none).
        list().performScrollToNode(hasText("减一"))
        node("减一").performClick()
        waitFor { lines()[0].qty == 1 }
        assertEquals("108.00", lines()[0].lineTotal)
        waitForText("退菜")
        node("退菜").performClick()
        // The void keeps the line in the tab with status void, and the submit count falls from 2
        // to 1.
        waitFor { lines()[0].status == "void" }
        waitForText("提交下单（1）")
        node("提交下单（1）").performClick()
        // Submitting sends only the combo line, lines()[1], while the voided dish stays void.
        waitFor { lines()[1].status == "sent" }
        assertEquals(9201, lines()[1].menuComboId)
        assertEquals("void", lines()[0].status)
        // The subtotal is read after the void and the submit. It is less than the voided dish's
        // 216.00, so that line is not counted in full.
        list().performScrollToNode(hasText("小计 ¥128.00"))
    }

    @Test
    fun job8_deepLinksOpenTheDetailAndTheFilter() {
        signedInAs(Seed.STAFF_PHONE)
        val id = order("刘洋").order.id
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // signedInAs is called with the staff phone before launch, so the link is handled by a
        // signed-in app. The order id goes into the path.
        val first = launch(Intent(Intent.ACTION_VIEW, Uri.parse("brarerix-merchant://orders/$id")).setClass(context, MainActivity::class.java))
        waitForText("订单号：${order("刘洋").order.orderNumber}")
        // The first activity is closed, so the second link starts a fresh one.
        first.close()
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("brarerix-merchant://orders?filter=balance")).setClass(context, MainActivity::class.java))
        waitForText("周婷")
        chip("待收尾款").assert(isSelected())
        // The balance filter link selects the 待收尾款 chip and shows 5 rows.
        waitFor { hasRows(5) }
    }
}

/*
 * Drives the kitchen screens reached from the More tab (serving board, print queue, prep list,
 * inventory and recipes) through the Compose test rule, then checks each result both on screen and
 * in the merchant data the test server holds. The private helpers read that data under the server
 * state's lock, so an assertion never reads halfway through a write made by the app's requests.
 * Each test logs in as owner, opens a More entry, acts, and then polls with waitFor or waitForText
 * until the server or the UI catches up. The counts the tests expect come from the seeded main
 * store's tickets, print jobs, ingredients and orders.
 */
package tech.brarerix.merchant.kitchen

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.brarerix.merchant.standin.KitchenDesk
import tech.brarerix.merchant.standin.MerchantStore
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.kitchenDesk
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.start.StartTestBase

/** Kitchen jobs, each from MainActivity through the More tab against the stand-in. */
class KitchenJobsTest : StartTestBase() {

    /**
     * Runs read on the main store's merchant data while holding the server state's lock, and
     * returns its result after the lock is released, so callers copy out plain values such as ids,
     * counts or strings.
     */
    private fun <T> store(read: MerchantStore.() -> T): T =
        synchronized(server.state.lock) { server.state.merchant(Seed.MAIN_STORE).read() }

    /**
     * Narrows store to that merchant's kitchen desk, under the same lock.
     */
    private fun <T> desk(read: KitchenDesk.() -> T): T = store { kitchenDesk.read() }

    /**
     * Returns an ingredient's stock as plain text with trailing zeros stripped, so 5.000 reads "5"
     * and 3.50 reads "3.5". It is null when no ingredient has that name, which is how a deletion
     * is detected.
     */
    private fun stock(name: String) = desk { ingredientByName(name)?.stock?.stripTrailingZeros()?.toPlainString() }

    /**
     * Logs in, switches to the More tab and waits until the entry is composed, then scrolls it
     * into view before clicking, because entries lower in the grid may sit off screen.
     */
    private fun ownerOpens(label: String) {
        logInAsOwner()
        // Requiring a click action picks the tab itself and not some other text with the same
        // label.
        compose.onNode(hasText("更多") and hasClickAction()).performClick()
        waitForText(label)
        compose.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()
    }

    /**
     * The default matcher is the label plus a click action; callers pass a narrower one when a
     * label repeats.
     */
    private fun click(label: String, matcher: SemanticsMatcher = hasText(label) and hasClickAction()) =
        compose.onNode(matcher).performClick()

    /** Clicks [label] inside a scrolling list, scrolled into view first. */
    private fun scrollClick(label: String, matcher: SemanticsMatcher = hasText(label) and hasClickAction()) =
        compose.onNode(matcher).performScrollTo().performClick()

    /**
     * All clickable nodes with the label, for pages that repeat a button on every card; index 0 is
     * the first in tree order.
     */
    private fun buttons(label: String) = compose.onAllNodes(hasText(label) and hasClickAction())

    /** The [label] button on the card of ingredient [name], once the list is scrolled to it. */
    private fun onIngredient(name: String, label: String) {
        // The lazy list is scrolled first because items it has not composed cannot be matched by
        // the sibling condition below.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(name))
        // The sibling condition ties the button to the card that shows the ingredient name, since
        // every card carries the same buttons.
        scrollClick(label, hasText(label) and hasClickAction() and hasAnySibling(hasText(name)))
    }

    /**
     * Opens the adjust dialog for the ingredient, types delta (negative deducts) and confirms;
     * callers poll stock() afterwards because confirming returns before the server applies the
     * change.
     */
    private fun adjust(name: String, delta: String) {
        onIngredient(name, "调整")
        waitForText("调整库存 · $name")
        // Waiting for idle lets the dialog's text field finish composing before input is typed
        // into it.
        compose.waitForIdle()
        compose.onNodeWithText("数量变动（负数为扣减）").performTextInput(delta)
        click("确认调整")
    }

    /**
     * The order number of the one seeded order for that customer; single throws if there are none
     * or several, and a null number becomes an empty string.
     */
    private fun orderNumber(customer: String) =
        store { orderBook.orders.values.single { it.order.customerName == customer }.order.orderNumber.orEmpty() }

    /**
     * The single node offering scroll-to-index, that is, the screen's lazy list, looked up afresh
     * on every access.
     */
    private val board get() = compose.onNode(hasScrollToIndexAction())

    /** Opens the board filtered to the hot station's waiting tickets: Wang's, then Yang's. */
    private fun openHotPendingTickets() {
        ownerOpens("出菜看板")
        waitForText("主食档")
        scrollClick("热菜档")
        // The staple station's cards leave; its chip stays.
        waitFor { compose.onAllNodes(hasText("主食档")).fetchSemanticsNodes().size == 1 }
        scrollClick("待出")
        // Liu's hot ticket, served already, leaves the board.
        waitGone(orderNumber("刘洋"))
        waitForText(orderNumber("王芳"))
    }

    /**
     * Polls until no node shows the text at all.
     */
    private fun waitGone(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun job1_board_filtersByStationAndStatus_servesReprintsAndBulkServes() {
        // The hot station's pending ticket ids, read before any click, so the first one can be
        // checked after the first serve button is pressed.
        val hot = desk { tickets.values.filter { it.station == "hot" && it.status == "pending" }.map { it.id } }
        openHotPendingTickets()
        buttons("出菜")[0].performScrollTo().performClick()
        waitFor { desk { tickets.getValue(hot[0]).status } == "served" }
        waitGone(orderNumber("王芳"))

        // Print jobs are counted before the reprint, because one reprint must add exactly one job.
        val jobCount = desk { jobs.size }
        buttons("重打")[0].performScrollTo().performClick()
        waitForText("已重打")
        assertEquals(jobCount + 1, desk { jobs.size })

        // Two hot tickets were waiting and one was served above, so the bulk confirmation counts
        // 1.
        click("批量出菜")
        waitForText("将当前筛选下 1 张送厨单标记为已出菜？")
        click("确认")
        waitFor { desk { tickets.values.none { it.station == "hot" && it.status == "pending" } } }
        // Only the filtered station was served.
        assertEquals(true, desk { tickets.values.any { it.station == "staple" && it.status == "pending" } })
    }

    @Test
    fun job2_printQueue_showsSummary_retriesAFailedJobAndCancelsOne() {
        ownerOpens("出菜看板")
        waitForText("主食档")
        click("打印队列")
        // The seeded queue: 3 waiting, none printing, 1 failed.
        waitForText("待打 3 · 出纸中 0 · 失败 1")
        val failed = desk { jobs.values.single { it.status == "failed" }.jobId }
        // Scrolls to the failed job's card, found by its error text, so the requeue button is on
        // screen.
        board.performScrollToNode(hasText("打印机缺纸"))
        click("放回队列")
        waitFor { desk { jobs.getValue(failed).status } == "pending" }
        assertEquals(3, desk { jobs.getValue(failed).attempts })
        // The summary sits at the list's top, so the list returns to index 0 before it is read.
        // The requeued job moves from failed to waiting, giving 4 and 0.
        board.performScrollToIndex(0)
        waitForText("待打 4 · 出纸中 0 · 失败 0")

        // Cancelling the first listed job takes the waiting count from 4 back to 3.
        buttons("取消任务")[0].performScrollTo().performClick()
        waitFor { desk { jobs.values.count { it.status == "cancelled" } } == 1 }
        board.performScrollToIndex(0)
        waitForText("待打 3 · 出纸中 0 · 失败 0")
    }

    @Test
    fun job3_prepList_dayCountsThenDishesIngredientsWithShortagesAndOpensAnOrder() {
        // The order number is read before the screen opens; its "#" row is looked for at the end.
        val wang = orderNumber("王芳")
        ownerOpens("备餐清单")
        // Today holds two banquets whose dishes reached the kitchen: Liu's 6 tables and Wang's 8.
        waitForText("2单")
        // Matched by text alone; the day's count chip may not carry the click matcher the other
        // helpers expect.
        scrollClick("2单", hasText("2单"))
        waitForText("2 单 · 6 道已确认")
        board.performScrollToNode(hasText("×14"))
        compose.onNodeWithText("拉条子").assertExists()
        board.performScrollToIndex(0)
        scrollClick("用料")
        // Lamb: 6 portions × 0.5 kg + 14 × 0.25 kg = 6.5 kg against 3 kg in stock.
        board.performScrollToNode(hasText("缺口 3.5 kg"))
        board.performScrollToIndex(0)
        // The shell's bottom bar has an 订单 tab too.
        scrollClick("订单", hasText("订单") and hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()))
        board.performScrollToNode(hasText("#$wang"))
        // Tapping the order row opens the order screen, recognised by its 点餐 text.
        click("#$wang", hasText("#$wang"))
        waitForText("点餐")
    }

    @Test
    fun job4_inventory_togglesDeduct_createsAdjustsRestocksAndDeletes() {
        ownerOpens("库存管理")
        waitForText("羊肉")
        // onNode fails unless exactly one node is toggleable, so this is the screen's single
        // deduct-on-serve switch; the test waits for the server flag and then for the on-screen
        // label.
        compose.onNode(isToggleable()).performClick()
        waitFor { desk { deductOnServe } }
        waitForText("已开启")

        click("新增")
        waitForText("新增原料")
        // Creating with an empty name is refused with a validation message before any field is
        // filled.
        click("创建")
        waitForText("请填写原料名称")
        compose.onNodeWithText("名称").performTextInput("牛腩")
        compose.onNodeWithText("单位").performTextInput("kg")
        click("创建")
        waitForText("原料已创建")

        // Traced through stock(): +5 gives "5", −2 gives "3", and the +1 button gives "4".
        adjust("牛腩", "5")
        waitFor { stock("牛腩") == "5" }
        adjust("牛腩", "-2")
        waitFor { stock("牛腩") == "3" }
        onIngredient("牛腩", "+1")
        waitForText("牛腩 +1 kg")
        waitFor { stock("牛腩") == "4" }

        // Deleting an unused ingredient succeeds; the stock lookup then returns null.
        onIngredient("牛腩", "删除")
        waitForText("已删除 牛腩")
        waitFor { stock("牛腩") == null }
    }

    @Test
    fun job5_recipes_showEachActiveDishsBillOfMaterials() {
        ownerOpens("库存管理")
        waitForText("羊肉")
        click("配方")
        waitForText("手抓羊肉")
        waitForText("羊肉 0.5kg")
        scrollClick("大盘鸡")
        waitForText("鸡肉 0.8kg")
    }

    @Test
    fun inventoryRefusals_stockCannotGoNegativeAndARecipeIngredientStays() {
        ownerOpens("库存管理")
        waitForText("羊肉")
        // Deducting 5 from a stock of 3 is refused with the current stock named.
        adjust("羊肉", "-5")
        waitForText("库存不足，当前 3")
        // The dialog stays open and the stock is unchanged.
        compose.onNodeWithText("调整库存 · 羊肉").assertExists()
        assertEquals("3", stock("羊肉"))
        click("取消")
        // Deleting an ingredient that a recipe uses is refused as well, and the stock stays at 3.
        onIngredient("羊肉", "删除")
        waitForText("「羊肉」已用于菜品配方，不能删除")
        assertEquals("3", stock("羊肉"))
    }

    @Test
    fun aCancelledOrdersTicketsAreVoidAndBulkServeSkipsThem() {
        // Marks one seeded order cancelled directly in the server data, under the lock and before
        // the board loads, so its tickets show as void.
        store {
            val wang = orderBook.orders.values.single { it.order.customerName == "王芳" }
            // The order entry is replaced with a copy whose only change is its status.
            orderBook.orders[wang.order.id] = wang.copy(order = wang.order.copy(status = "cancelled"))
        }
        ownerOpens("出菜看板")
        waitForText("主食档")
        board.performScrollToNode(hasText("已作废"))
        click("批量出菜")
        // Yang's two pending tickets and Liu's printed one.
        waitForText("将当前筛选下 3 张送厨单标记为已出菜？")
        click("确认")
        waitForText("已批量出菜")
        // Three tickets were bulk served; the two still pending are among those the bulk action
        // skipped.
        assertEquals(2, desk { tickets.values.count { it.status == "pending" } })
    }
}

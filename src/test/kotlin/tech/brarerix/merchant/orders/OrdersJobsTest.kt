package tech.brarerix.merchant.orders

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.robolectric.annotation.Config
import tech.brarerix.merchant.MainActivity
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.StoredOrder
import tech.brarerix.merchant.standin.eventRuns
import tech.brarerix.merchant.standin.guestCheckouts
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.start.StartTestBase

/** Issue 6's jobs, each from MainActivity (log in, Orders tab) against the stand-in. */
@Config(qualifiers = "w411dp-h1600dp")
class OrdersJobsTest : StartTestBase() {

    private val store get() = server.state.merchant(Seed.MAIN_STORE)

    private fun order(customer: String): StoredOrder =
        synchronized(server.state.lock) { store.orderBook.orders.values.first { it.order.customerName == customer } }

    private fun node(text: String): SemanticsNodeInteraction = compose.onNodeWithText(text)

    private fun back() = compose.onNodeWithContentDescription("返回").performClick()

    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    private fun chip(text: String) = compose.onNode(hasText(text) and SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.Selected))

    private fun rowGone(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /** Logs in (staff, one store) and opens the Orders tab's list. */
    private fun openOrders(owner: Boolean = false) {
        if (owner) logInAsOwner() else logInAsStaff()
        compose.onNode(hasText("订单") and hasClickAction()).performClick()
        waitForText("张伟")
    }

    private fun openDetail(customer: String) {
        openOrders()
        node(customer).performClick()
        waitForText("订单号：${order(customer).order.orderNumber}")
    }

    @Test
    fun job1_listFiltersModesAndSearch() {
        openOrders()
        chip("退款申请").performClick()
        waitForText("赵敏"); rowGone("张伟")
        chip("改期申请").performClick()
        waitForText("杨磊"); rowGone("赵敏")
        chip("待确认").performClick()
        waitForText("周婷"); waitForText("张伟"); rowGone("王芳")
        chip("全部").performClick()
        chip("队列").performClick()
        waitFor { compose.onAllNodes(hasText("今日 2 单", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        waitForText("王芳"); waitForText("刘洋"); rowGone("张伟")
        chip("列表").performClick()
        waitForText("张伟")
        node("搜索订单号/客户/电话").performTextInput("13900000018")
        waitForText("周婷"); rowGone("张伟")
    }



    @Test
    fun job5_guestCheckoutQrIssuedThenRefreshed() {
        openDetail("张伟")
        val id = order("张伟").order.id
        node("客户扫码结账").performScrollTo().performClick()
        waitForText("待付 ¥10800")
        val first = synchronized(server.state.lock) { store.guestCheckouts.codes.getValue(id).token }
        inDialog("刷新").performClick()
        waitFor { synchronized(server.state.lock) { store.guestCheckouts.codes.getValue(id).token } != first }
    }

    @Test
    fun job8_deepLinksOpenTheDetailAndTheFilter() {
        signedInAs(Seed.STAFF_PHONE)
        val id = order("刘洋").order.id
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val first = launch(Intent(Intent.ACTION_VIEW, Uri.parse("brarerix-merchant://orders/$id")).setClass(context, MainActivity::class.java))
        waitForText("订单号：${order("刘洋").order.orderNumber}")
        first.close()
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("brarerix-merchant://orders?filter=balance")).setClass(context, MainActivity::class.java))
        waitForText("张伟")
        chip("待收尾款").assert(isSelected())
        rowGone("刘洋")
    }
}

/*
 * Runs the wedding plan, shared wall and host partner screens from the More tab, checking each
 * action's on-screen message and the server data it changes, read through inState.
 */
package tech.brarerix.merchant.more

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.brarerix.merchant.services.MoreAreaTest
import tech.brarerix.merchant.standin.hostDesk
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.standin.wallDesk

/** Shop jobs 7 to 9 (wedding plans, wall offers and leases, host partners), from MainActivity against the stand-in. */
class MoreBanquetJobsTest : MoreAreaTest() {
    /**
     * Polls until some node's text contains the text, not only equals it.
     */
    private fun waitForPart(text: String) =
        waitFor { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun job7_weddingPlansOpenOrder() {
        openMore("婚礼计划")
        waitForText("阿里木&古丽")
        // The order linked by the first plan's first segment; tapping 婚宴 must open that order and
        // show its contact phone.
        val orderId = inState { store.hostDesk.plans.first().segments.first().second }
        click("婚宴")
        waitForText("电话：" + inState { store.orderBook.orders.getValue(orderId).order.contactPhone!! })
    }

    @Test
    fun job8_wallOffersRevokeAndLeaseForceEnd() {
        openMore("共播墙")
        waitForText("大屏共播")
        // Revoking the first offer sets its status to revoked.
        click("撤销")
        waitForText("已撤销共播")
        assertEquals("revoked", inState { store.wallDesk.offers.first().status })
        click("返回")
        // After going back, the lease wall is opened from the More list, and force-ending ends its
        // first lease.
        compose.onNodeWithText("租赁墙").performScrollTo().performClick()
        waitForText("婚宴大屏")
        click("强制结束")
        waitForText("已结束租屏")
        assertEquals("ended", inState { store.wallDesk.leases.first().status })
    }

    @Test
    fun job9_hostPartnersInviteSearchBindOrderUnbind() {
        openMore("主持合作")
        waitForText("张主持")
        // Inviting the first listed host creates the store's only host order.
        compose.onAllNodesWithText("邀约")[0].performScrollTo().performClick()
        waitForText("已发送邀约")
        assertEquals(listOf("张主持"), inState { store.hostDesk.orders.map { it.host?.displayName } })
        click("目录")
        waitForText("搜索主持人")
        waitForText("张主持")
        // onNode fails unless exactly one node accepts text, so this is the search box; filtering
        // by name hides the other host.
        compose.onNode(hasSetTextAction()).performTextInput("艾力")
        waitGone("张主持")
        waitForText("艾力主持")
        // The first "绑定" is the tab chip; the second is the found host's bind button. Card buttons may sit
        // below the list's visible end on the default screen, so each is scrolled to first.
        compose.onAllNodesWithText("绑定")[1].performScrollTo().performClick()
        // Binding adds an active binding for the host that was found.
        waitFor { inState { store.hostDesk.bindings.any { it.host?.displayName == "艾力主持" && it.status == "active" } } }
        waitGone("张主持")
        waitForText("下单")
        compose.onNodeWithText("下单").performScrollTo().performClick()
        waitForText("已创建主持订单")
        // The orders tab lists both host orders, in the order they were created.
        click("订单")
        waitForText("艾力主持")
        assertEquals(listOf("张主持", "艾力主持"), inState { store.hostDesk.orders.map { it.host?.displayName } })
        click("绑定")
        waitForText("常合作")
        // Unbinding the first bound host sets that binding to revoked.
        compose.onAllNodesWithText("解绑")[0].performScrollTo().performClick()
        waitForText("已解除绑定")
        assertEquals("revoked", inState { store.hostDesk.bindings.first { it.host?.displayName == "张主持" }.status })
    }
}

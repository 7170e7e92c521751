/*
 * End-to-end jobs for the owner's services, packages, loyalty and traffic screens. Each test
 * drives the UI through MoreAreaTest's helpers, waits for the screen or the server to react, then
 * checks the MAIN_STORE books through inState. The private finders map names to ids and scroll
 * lazy lists until a row is composed. They also pick dialog checkboxes or clickable buttons by
 * their text. The tests rely on seeded data: 婚宴主持 is used by 经典婚宴套餐, and 王芳 starts with 1200
 * points and ¥500 stored.
 */
package tech.brarerix.merchant.services

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.brarerix.merchant.feature.dashboard.DashboardCodeScanner
import tech.brarerix.merchant.standin.loyaltyBook
import tech.brarerix.merchant.standin.packageBook
import tech.brarerix.merchant.standin.serviceBook
import tech.brarerix.merchant.standin.trafficBook

/** Jobs of services, packages, loyalty and traffic, from MainActivity against the stand-in. */
class ServicesJobsTest : MoreAreaTest() {
    /**
     * first throws when no service has that name, so call it only once the save has reached the
     * server.
     */
    private fun serviceId(name: String) = inState { store.serviceBook.items.values.first { it.displayName == name }.id }

    /**
     * Null when no package has the name, which lets tests wait for a create or confirm a delete.
     */
    private fun packageNamed(name: String) = inState { store.packageBook.items.values.firstOrNull { it.displayName == name } }

    /** Waits until the screen's vertical lazy list holds a row showing [text] and scrolls to it. */
    private fun scrollToRow(text: String) = waitFor {
        // runCatching turns a failure to find the row into false, so waitFor keeps polling until
        // the list has composed it.
        runCatching {
            // Requiring a vertical scroll range picks the screen's vertical list over any
            // horizontal one that also supports scroll-to-index.
            compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
                .performScrollToNode(hasText(text))
        }.isSuccess
    }

    /** The checkboxes of the package dialog's services, in service order. */
    private fun serviceBoxes() =
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox) and hasAnyAncestor(isDialog()))

    /**
     * Matches only a clickable node, so a non-clickable node with the same text is skipped.
     */
    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    /**
     * Indexes follow the order of the rows that are currently composed.
     */
    private fun editButtons() = compose.onAllNodes(hasText("编辑") and hasClickAction())

    @Test
    fun job1_servicesListCreateEditToggleDelete() {
        openMore("服务项目")
        waitForText("婚宴主持")
        // The 已停用 filter drops active 婚宴主持 but keeps the inactive 婚礼跟拍; 全部 brings back everything,
        // including 舞台灯光.
        click("已停用")
        waitGone("婚宴主持")
        waitForText("婚礼跟拍")
        click("全部")
        waitForText("舞台灯光")

        compose.onNodeWithContentDescription("新增服务").performClick()
        // Saving the empty form is refused with a name prompt, and the dialog stays open.
        click("保存")
        waitForText("请填写服务名称")
        type("服务名称", "迎宾花艺")
        type("价格", "880")
        click("保存")
        // The dialog is treated as closed once its 计价单位 label is gone.
        waitGone("计价单位")
        // The typed 880 is stored as basePrice 880.0.
        assertEquals(880.0, inState { store.serviceBook.items.getValue(serviceId("迎宾花艺")).basePrice })

        scrollToRow("迎宾花艺")
        compose.onNodeWithText("迎宾花艺").performClick()
        waitForText("编辑服务")
        type("服务名称", "迎宾花艺套装")
        click("保存")
        waitGone("计价单位")
        // Waits for the renamed service on the server before looking for its row.
        waitFor { inState { store.serviceBook.items.values.any { it.displayName == "迎宾花艺套装" } } }
        scrollToRow("迎宾花艺套装")
        // Scrolls back so the 舞台灯光 row and its buttons are composed.
        scrollToRow("舞台灯光")

        // The id is captured before the row is deleted, so its removal from the map can be checked
        // afterwards.
        val lights = serviceId("舞台灯光")
        rowButton("舞台灯光", "停用").performClick()
        // 停用 only sets isActive to false; the row stays, so 删除 can follow on it.
        waitFor { inState { store.serviceBook.items.getValue(lights).isActive } == false }
        rowButton("舞台灯光", "删除").performClick()
        waitGone("舞台灯光")
        assertTrue(inState { lights !in store.serviceBook.items })
    }

    @Test
    fun servicesDeleteIsRefusedWhileAPackageUsesIt() {
        openMore("服务项目")
        waitForText("婚宴主持")
        // The delete is refused because a package still lists this service, and the service stays
        // in the book.
        rowButton("婚宴主持", "删除").performClick()
        waitForText("该服务已被套餐「经典婚宴套餐」使用，不能删除")
        assertTrue(inState { store.serviceBook.items.values.any { it.displayName == "婚宴主持" } })
    }

    @Test
    fun job2_packagesFilterCreateEditWithServicesToggleDelete() {
        // Ids are taken up front to compare against the saved package's serviceIds.
        val host = serviceId("婚宴主持")
        val lights = serviceId("舞台灯光")
        openMore("套餐管理")
        waitForText("经典婚宴套餐")
        click("已停用")
        // No seeded package is inactive, so the 已停用 filter shows the empty state.
        waitForText("暂无套餐")
        click("全部")
        waitForText("经典婚宴套餐")

        compose.onNodeWithContentDescription("新增套餐").performClick()
        waitForText("舞台灯光")
        type("套餐名称", "灯光套餐")
        // A price with a stray second point is refused, not saved as 0.
        type("套餐价", "1500..")
        click("保存")
        // The malformed price leaves no package saved under the name.
        waitForText("multiple points")
        assertEquals(null, packageNamed("灯光套餐"))
        type("套餐价", "1500")
        // Box 1 is 舞台灯光 in service order. assertIsOn confirms the tap toggled it before saving.
        serviceBoxes()[1].performScrollTo().performClick()
        serviceBoxes()[1].assertIsOn()
        click("保存")
        waitFor { packageNamed("灯光套餐") != null }
        // Only the one ticked service is saved.
        assertEquals(listOf(lights), packageNamed("灯光套餐")!!.serviceIds)

        scrollToRow("灯光套餐")
        rowButton("灯光套餐", "编辑套餐").performScrollTo().performClick()
        waitForText("舞台灯光")
        type("套餐名称", "主持灯光套餐")
        // Ticking box 0 adds 婚宴主持. serviceIds comes back host first, lights second: service order,
        // not click order.
        serviceBoxes()[0].performScrollTo().performClick()
        serviceBoxes()[0].assertIsOn()
        click("保存")
        waitFor { packageNamed("主持灯光套餐") != null }
        assertEquals(listOf(host, lights), packageNamed("主持灯光套餐")!!.serviceIds)

        scrollToRow("主持灯光套餐")
        rowButton("主持灯光套餐", "停用").performScrollTo().performClick()
        waitFor { packageNamed("主持灯光套餐")?.isActive == false }
        // Waits for the row's button to read 启用 before tapping it.
        waitForText("启用")
        rowButton("主持灯光套餐", "启用").performScrollTo().performClick()
        waitFor { packageNamed("主持灯光套餐")?.isActive == true }
        waitForText("停用")
        rowButton("主持灯光套餐", "删除").performScrollTo().performClick()
        waitFor { packageNamed("主持灯光套餐") == null }
        waitGone("主持灯光套餐")
    }

    @Test
    fun job3_loyaltyOverviewSearchAndAddAMember() {
        openMore("会员管理")
        // Seeded summary: two members, both active, none added today.
        waitForText("会员 2 · 活跃 2 · 今日新增 0")
        scrollToRow("王芳")
        // Searching 赵 keeps 赵磊 and drops 王芳; clearing the field and searching again brings 王芳
        // back.
        type("搜索姓名或手机号", "赵")
        click("搜索")
        waitGone("王芳")
        compose.onNodeWithText("赵磊").assertExists()
        compose.onNodeWithText("搜索姓名或手机号").performTextClearance()
        click("搜索")
        scrollToRow("王芳")

        click("新增")
        waitForText("新增会员")
        // A seven-digit phone is refused. The message sits inside the lazy list, hence
        // scrollToRow.
        type("注册手机号", "1390000")
        click("保存")
        scrollToRow("手机号格式不正确")
        type("注册手机号", "13900000099")
        type("姓名（可选）", "孙丽")
        click("保存")
        scrollToRow("孙丽")
        // Total and active counts go from 2 to 3, and today's additions from 0 to 1.
        scrollToRow("会员 3 · 活跃 3 · 今日新增 1")
        // The program's enrollment bonus comes with the card.
        assertEquals(100, inState { store.loyaltyBook.customers.values.single { it.phone == "13900000099" }.account.pointsBalance })
    }

    @Test
    fun job3_loyaltyMemberFromQr_adjustsPointsAndTopsUpWithAGift() {
        // Read before login so the member code can be fed to the fake scanner.
        val wang = inState { store.loyaltyBook.customers.values.single { it.displayName == "王芳" } }
        val scanner = DashboardCodeScanner.scan
        // DashboardCodeScanner.scan is shared global state; the fake hands back "ml:" plus 王芳's
        // member code at once.
        DashboardCodeScanner.scan = { _, onText, _ -> onText("ml:${wang.memberCode}") }
        try {
            logInAsOwner()
            compose.onNodeWithContentDescription("扫一扫").performClick()
            waitForText("会员操作 #${wang.id}")
        } finally {
            // The real scanner is restored even if the login or wait fails, so later tests are not
            // affected.
            DashboardCodeScanner.scan = scanner
        }
        // Seed: 1200 points and 500 stored. Adjusting by +50 gives 1250 and leaves the stored
        // value alone.
        waitForText("当前积分 1200 · 储值 ¥500.0")
        type("调整积分（+ / -）", "50")
        type("原因", "活动赠送")
        button("调整积分").performClick()
        waitForText("当前积分 1250 · 储值 ¥500.0")
        type("充值金额", "1000")
        type("赠送金额", "100")
        button("充值").performClick()
        // 500 + 1000 top-up + 100 gift = 1600 stored; the 100 gift is also counted in
        // giftedBalance. Points stay at 1250.
        waitForText("当前积分 1250 · 储值 ¥1600.0")
        val account = inState { store.loyaltyBook.customers.getValue(wang.id).account }
        assertEquals(1250, account.pointsBalance)
        assertEquals(1600.0, account.storedBalance, 0.001)
        assertEquals(100.0, account.giftedBalance, 0.001)
    }

    @Test
    fun job4_loyaltyTiersCouponsAndProgram() {
        openMore("会员管理")
        waitForText("会员概览")
        click("等级")
        waitForText("银卡会员")
        click("新增")
        waitForText("新增等级")
        type("等级名称", "钻石会员")
        type("所需积分", "10000")
        click("保存")
        scrollToRow("钻石会员")
        // Back to the top so the silver tier's edit button is composed again.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        // Tiers are listed by threshold: the silver tier is the second.
        editButtons()[1].performClick()
        waitForText("编辑等级")
        type("所需积分", "1500")
        click("保存")
        // Silver moves to 1500 while the new 钻石会员 keeps 10000.
        waitFor { inState { store.loyaltyBook.tiers.values.single { it.nameZh == "银卡会员" }.pointsThreshold } == 1500 }
        assertEquals(10000, inState { store.loyaltyBook.tiers.values.single { it.nameZh == "钻石会员" }.pointsThreshold })

        click("优惠券")
        waitForText("满千减百")
        click("新增")
        waitForText("新增优惠券")
        type("名称", "新人券")
        type("减免金额", "50")
        click("保存")
        scrollToRow("新人券")
        // Here the second composed edit button is 新人券's, as the discount assertion below confirms.
        editButtons()[1].performClick()
        waitForText("编辑优惠券")
        type("减免金额", "80")
        click("保存")
        waitForText("减免 80.0")
        assertEquals(80.0, inState { store.loyaltyBook.coupons.values.single { it.nameZh == "新人券" }.discountValue })

        click("规则")
        waitForText("启用会员计划")
        // Off, then on again, waiting on the server after each tap; the program ends enabled as
        // seeded.
        compose.onNode(isToggleable()).performClick()
        waitFor { inState { !store.loyaltyBook.program.isEnabled } }
        compose.onNode(isToggleable()).performClick()
        waitFor { inState { store.loyaltyBook.program.isEnabled } }
        click("编辑规则")
        waitForText("编辑会员规则")
        type("开卡赠送积分", "200")
        click("保存")
        waitForText("开卡赠送 200.0")
        // pointsRules is nullable; a missing rule set reads as null and fails the check against
        // 200.0.
        assertEquals(200.0, inState { store.loyaltyBook.program.pointsRules?.enrollmentBonus })
    }

    @Test
    fun job5_trafficBuyPayCheckMarkPaidAndReorder() {
        openMore("投放中心")
        scrollToRow("春季婚宴特惠")
        // Back to the top, where the second 购买 button belongs to the template to buy.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.onAllNodes(hasText("购买") and hasClickAction())[1].performClick()
        waitForText("创建投放订单")
        type("展示标题（可选）", "夏日模板")
        // Limited to the dialog so a 提交 elsewhere on screen is not matched.
        compose.onNode(hasText("提交") and hasAnyAncestor(isDialog())).performClick()
        waitForText("微信支付")
        compose.onNodeWithContentDescription("支付二维码").assertExists() // the pay QR image, not the link text
        val bought = inState { store.trafficBook.placements.single { it.titleZh == "夏日模板" } }
        // A new placement starts as pending_payment and unpaid.
        assertEquals("pending_payment", bought.status)
        assertEquals(false, bought.isPaid)

        // The status check before payment reports nothing received yet; 取消 closes the pay screen.
        click("我已支付，查询状态")
        waitForText("尚未到账，请稍后再试")
        click("取消")
        scrollToRow("夏日模板")
        // The sibling match picks the 标记已支付 button on the 夏日模板 card.
        compose.onNode(hasText("标记已支付") and hasAnySibling(hasText("夏日模板"))).performClick()
        waitFor { inState { store.trafficBook.placements.single { it.id == bought.id }.isPaid } == true }
        scrollToRow("首页热门模板 · 审核中")

        // Long-press the new placement and drag it up one card.
        scrollToRow("夏日模板")
        val card = compose.onNodeWithText("夏日模板")
        card.performTouchInput { down(center) }
        // The button is held for 1000 ms of test clock so the press counts as long.
        compose.mainClock.advanceTimeBy(1_000)
        // The screen moves a card per 96 dp dragged, once past half of it.
        card.performTouchInput {
            // 6 × 0.15 × 96 dp = 86.4 dp. That is past half a card (48 dp) but short of the 144 dp
            // a second move would need, so the card moves up exactly one place.
            repeat(6) { moveBy(Offset(0f, -96.dp.toPx() * 0.15f)) }
            up()
        }
        // The new order is saved on the server, with 夏日模板 now second.
        waitFor { inState { store.trafficBook.placements.map { it.titleZh } } == listOf("春季婚宴特惠", "夏日模板", "热门模板推荐") }
    }
}

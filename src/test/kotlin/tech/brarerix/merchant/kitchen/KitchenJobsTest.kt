package tech.brarerix.merchant.kitchen

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.brarerix.merchant.standin.KitchenDesk
import tech.brarerix.merchant.standin.MerchantStore
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.kitchenDesk
import tech.brarerix.merchant.start.StartTestBase

/** Issue 11's jobs, each from MainActivity through the More tab against the stand-in. */
class KitchenJobsTest : StartTestBase() {

    private fun <T> store(read: MerchantStore.() -> T): T =
        synchronized(server.state.lock) { server.state.merchant(Seed.MAIN_STORE).read() }

    private fun <T> desk(read: KitchenDesk.() -> T): T = store { kitchenDesk.read() }

    private fun stock(name: String) = desk { ingredientByName(name)?.stock?.stripTrailingZeros()?.toPlainString() }

    private fun ownerOpens(label: String) {
        logInAsOwner()
        compose.onNode(hasText("更多") and hasClickAction()).performClick()
        waitForText(label)
        compose.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()
    }

    private fun click(label: String, matcher: SemanticsMatcher = hasText(label) and hasClickAction()) =
        compose.onNode(matcher).performClick()

    /** Clicks [label] inside a scrolling list, scrolled into view first. */
    private fun scrollClick(label: String, matcher: SemanticsMatcher = hasText(label) and hasClickAction()) =
        compose.onNode(matcher).performScrollTo().performClick()

    /** The [label] button on the card of ingredient [name], once the list is scrolled to it. */
    private fun onIngredient(name: String, label: String) {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(name))
        scrollClick(label, hasText(label) and hasClickAction() and hasAnySibling(hasText(name)))
    }

    private fun adjust(name: String, delta: String) {
        onIngredient(name, "调整")
        waitForText("调整库存 · $name")
        compose.onNodeWithText("数量变动（负数为扣减）").performTextInput(delta)
        click("确认调整")
    }

    @Test
    fun job4_inventory_togglesDeduct_createsAdjustsRestocksAndDeletes() {
        ownerOpens("库存管理")
        waitForText("羊肉")
        compose.onNode(isToggleable()).performClick()
        waitFor { desk { deductOnServe } }
        waitForText("已开启")

        click("新增")
        waitForText("新增原料")
        click("创建")
        waitForText("请填写原料名称")
        compose.onNodeWithText("名称").performTextInput("牛腩")
        compose.onNodeWithText("单位").performTextInput("kg")
        click("创建")
        waitForText("原料已创建")

        adjust("牛腩", "5")
        waitFor { stock("牛腩") == "5" }
        adjust("牛腩", "-2")
        waitFor { stock("牛腩") == "3" }
        onIngredient("牛腩", "+1")
        waitForText("牛腩 +1 kg")
        waitFor { stock("牛腩") == "4" }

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

}

package tech.brarerix.merchant.menu

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.brarerix.merchant.services.MoreAreaTest
import tech.brarerix.merchant.standin.menuBook

/** Issue 10's jobs (menu management), each from MainActivity through More → 菜单管理 against the stand-in. */
class MenuJobsTest : MoreAreaTest() {
    private fun item(name: String) = inState { store.menuBook.items.values.firstOrNull { it.name == name } }

    private fun openMenu() {
        openMore("菜单管理")
        waitForText("手抓羊肉")
    }

    /** The top bar's unlabelled icons in order: categories, dish library, select, (batch), add. */
    private fun topIcon(index: Int) =
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasContentDescription("Refresh")) and !hasContentDescription("Back"))[index]
            .performClick()

    private fun tab(label: String) {
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(label))
        compose.onNode(hasText(label) and hasClickAction()).performClick()
    }

    /** Scrolls the screen's list (the last lazy list) to the row showing [text]. */
    private fun scrollList(text: String) = compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText(text))

    /** Opens the dropdown field [field] of a dialog and picks [option]. */
    private fun pick(field: String, option: String) {
        compose.onNodeWithText(field).performScrollTo().performClick()
        compose.onNode(hasText(option) and hasAnyAncestor(isPopup())).performClick()
    }

    private fun save() = compose.onNode(hasText("保存") and hasClickAction())

    @Test
    fun job1_catalogInItsTabs_itemsFilteredByCategory() {
        openMenu()
        compose.onNode(hasText("主食饮品") and hasClickAction()).performClick()
        waitForText("拉条子")
        waitGone("手抓羊肉")
        tab("宴会套餐")
        waitForText("婚宴A套餐")
        tab("堂食套餐")
        waitForText("双人套餐")
        tab("规格加料")
        waitForText("辣度")
        tab("模板")
        waitForText("婚宴菜单")
    }

    @Test
    fun job2_createAndEditAnItem_blankNameOrPriceRefused() {
        openMenu()
        compose.onNodeWithContentDescription("Add").performClick()
        waitForText("新增菜品")
        save().assertIsNotEnabled()
        type("菜品名称", "烤羊排")
        save().performClick()
        waitForText("请输入有效价格")
        type("价格（元）", "98")
        type("单位", "例")
        val image = "${server.baseUrl}/media/lamb.jpg"
        compose.onNodeWithText("图片链接").performScrollTo().performTextInput(image)
        pick("分类", "主食饮品")
        save().performClick()
        waitFor { item("烤羊排") != null }
        val created = item("烤羊排")!!
        assertEquals(listOf<Any?>("98.00", "例", 72, image), listOf(created.price, created.unit, created.categoryId, created.imageUrl))

        scrollList("烤羊排")
        compose.onNodeWithText("烤羊排", useUnmergedTree = true).performClick()
        waitForText("编辑菜品")
        type("价格（元）", "108")
        save().performClick()
        waitFor { item("烤羊排")?.price == "108.00" }
        waitGone("编辑菜品")
    }

    @Test
    fun job3_toggleAnItemOffAndOn_deleteAnItem() {
        openMenu()
        scrollList("拉条子")
        rowButton("拉条子", "停用").performClick()
        waitFor { item("拉条子")?.isActive == false }
        waitForText("¥18.00 / 份 · 已停用")
        rowButton("拉条子", "启用").performClick()
        waitFor { item("拉条子")?.isActive == true }
        waitForText("¥18.00 / 份")
        rowButton("拉条子", "删除").performClick()
        waitFor { item("拉条子") == null }
        waitGone("拉条子")
    }

    @Test
    fun job4_categoriesAddAndDelete() {
        openMenu()
        topIcon(0)
        waitForText("菜品分类")
        type("新分类名称", "凉菜")
        click("添加")
        waitFor { inState { store.menuBook.categories.values.any { it.name == "凉菜" } } }
        waitGone("菜品分类")
        waitForText("凉菜")

        topIcon(0)
        waitForText("菜品分类")
        compose.onAllNodes(hasText("删除") and hasAnyAncestor(isDialog())).onLast().performClick()
        waitFor { inState { store.menuBook.categories.values.none { it.name == "凉菜" } } }
        click("完成")
        waitGone("凉菜")
    }
}

/*
 * Exercises menu management from the More tab (items, categories, banquet and dine-in combos,
 * modifier groups, templates, dish-library import and batch kitchen schemes) and ends each job
 * with checks on the menu data the test server holds. Helpers inherited from MoreAreaTest open
 * entries, type into labelled fields, find row buttons and read state. The helpers here find the
 * top bar's icons by position, switch tabs, scroll the screen's last lazy list and pick dropdown
 * options from popups. Saves finish asynchronously, so each job polls the server with waitFor
 * before checking that the reloaded UI reflects the change. The expected ids, such as items 9101
 * and 9102 and categories 71 and 72, are those of the seeded menu.
 */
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
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.brarerix.merchant.services.MoreAreaTest
import tech.brarerix.merchant.standin.kitchenDesk
import tech.brarerix.merchant.standin.menuBook

/** Menu management jobs, each from MainActivity through More → 菜单管理 against the stand-in. */
class MenuJobsTest : MoreAreaTest() {
    /**
     * The first menu item with that name in the server's data, or null when none exists; the jobs
     * use the null to detect a deletion.
     */
    private fun item(name: String) = inState { store.menuBook.items.values.firstOrNull { it.name == name } }

    /**
     * Waits for a seeded dish so that later steps act on a loaded list.
     */
    private fun openMenu() {
        openMore("菜单管理")
        waitForText("手抓羊肉")
    }

    /** The top bar's unlabelled icons in order: categories, dish library, select, (batch), add. */
    private fun topIcon(index: Int) =
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasContentDescription("Refresh")) and !hasContentDescription("Back"))[index]
            .performClick()

    private fun tab(label: String) {
        // The first lazy list holds the tabs; scrolling it brings the tab into composition before
        // the click matcher looks for it.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(label))
        compose.onNode(hasText(label) and hasClickAction()).performClick()
    }

    /** Scrolls the screen's list (the last lazy list) to the row showing [text], once a reload has brought it. */
    private fun scrollList(text: String) = waitFor {
        // runCatching turns a failed scroll, while the reloaded list lacks the row, into false, so
        // waitFor retries instead of failing at once.
        runCatching { compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText(text)) }.isSuccess
    }

    /** Opens the dropdown field [field] of a dialog and picks [option]. */
    private fun pick(field: String, option: String, scroll: Boolean = true) {
        // scroll = false skips performScrollTo for a field that is clicked where it stands, as on
        // the dish library's filter.
        compose.onNodeWithText(field).apply { if (scroll) performScrollTo() }.performClick()
        // Options are matched only inside a popup, so the dialog's own text with the same label is
        // never picked.
        compose.onNode(hasText(option) and hasAnyAncestor(isPopup())).performScrollTo().performClick()
    }

    /**
     * Returned unclicked so a job can assert it is disabled as well as click it.
     */
    private fun save() = compose.onNode(hasText("保存") and hasClickAction())

    /**
     * Limited to dialogs because rows on the screen behind use the same labels, such as 删除.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))

    /** Opens the row whose name is [name] by tapping the name itself (not a button of the row). */
    private fun open(name: String) = compose.onNodeWithText(name, useUnmergedTree = true).performClick()

    @Test
    fun job1_catalogInItsTabs_itemsFilteredByCategory() {
        openMenu()
        // Choosing a category chip filters the list: a dish of that category appears and a dish of
        // another leaves.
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
        waitForText("银卡会员(95.0%)") // the tier's member-price field names its discount rate
        // Save is disabled while the name is empty; with a name but no price, saving is refused
        // with a price message.
        save().assertIsNotEnabled()
        type("菜品名称", "烤羊排")
        save().performClick()
        waitForText("请输入有效价格")
        type("价格（元）", "98")
        type("单位", "例")
        // Built from the test server's base URL; it must come back unchanged in imageUrl.
        val image = "${server.baseUrl}/media/lamb.jpg"
        compose.onNodeWithText("图片链接").performScrollTo().performTextInput(image)
        pick("分类", "主食饮品")
        save().performClick()
        waitFor { item("烤羊排") != null }
        val created = item("烤羊排")!!
        // The price comes back as a two-decimal string (98 typed gives "98.00"), and 72 is the id
        // of the category that was picked.
        assertEquals(listOf<Any?>("98.00", "例", 72, image), listOf(created.price, created.unit, created.categoryId, created.imageUrl))

        scrollList("烤羊排")
        // Tapping the name text, not a row button, opens the editor.
        compose.onNodeWithText("烤羊排", useUnmergedTree = true).performClick()
        waitForText("编辑菜品")
        type("价格（元）", "108")
        save().performClick()
        // Editing the price to 108 stores "108.00" and closes the editor.
        waitFor { item("烤羊排")?.price == "108.00" }
        waitGone("编辑菜品")
    }

    @Test
    fun job3_toggleAnItemOffAndOn_deleteAnItem() {
        openMenu()
        scrollList("拉条子")
        // Disabling appends 已停用 to the row's subtitle; enabling removes it again.
        rowButton("拉条子", "停用").performClick()
        waitFor { item("拉条子")?.isActive == false }
        waitForText("¥18.00 / 份 · 已停用")
        rowButton("拉条子", "启用").performClick()
        waitFor { item("拉条子")?.isActive == true }
        waitForText("¥18.00 / 份")
        // Deleting a dish that no combo uses removes it from the data and the list.
        rowButton("拉条子", "删除").performClick()
        waitFor { item("拉条子") == null }
        waitGone("拉条子")
    }

    @Test
    fun job4_categoriesAddAndDelete() {
        openMenu()
        // Index 0 is the categories icon; adding a category closes the dialog and shows the new
        // chip.
        topIcon(0)
        waitForText("菜品分类")
        type("新分类名称", "凉菜")
        click("添加")
        waitFor { inState { store.menuBook.categories.values.any { it.name == "凉菜" } } }
        waitGone("菜品分类")
        waitForText("凉菜")

        topIcon(0)
        waitForText("菜品分类")
        // The last 删除 in the dialog belongs to the category just added; the waitFor below confirms
        // it is gone.
        compose.onAllNodes(hasText("删除") and hasAnyAncestor(isDialog())).onLast().performClick()
        waitFor { inState { store.menuBook.categories.values.none { it.name == "凉菜" } } }
        click("完成")
        waitGone("凉菜")
    }

    @Test
    fun job5_combosCreateWithLinesAndTierPrices_editToggleDelete() {
        openMenu()
        tab("宴会套餐")
        waitForText("婚宴A套餐")
        compose.onNodeWithContentDescription("Add").performClick()
        waitForText("新增套餐")
        type("套餐名称", "寿宴套餐")
        type("价格（元）", "1888")
        // The dish picker is the second node showing "—"; choosing 手抓羊肉 links the first line to
        // item 9101.
        compose.onAllNodesWithText("—")[1].performScrollTo().performClick()
        compose.onNode(hasText("手抓羊肉") and hasAnyAncestor(isPopup())).performClick()
        type("数量", "2")
        compose.onNodeWithText("+ 添加菜品").performScrollTo().performClick()
        // The second 菜品名称 field is the added line's free-text name, saved as a line with no linked
        // item and quantity 1.
        compose.onAllNodesWithText("菜品名称")[1].performScrollTo().performTextInput("长寿面")
        waitForText("银卡会员")
        // Typing into the silver tier's field sets the combo's one tier price, stored as
        // "1799.00".
        compose.onNodeWithText("银卡会员").performScrollTo().performTextInput("1799")
        save().performClick()
        fun combo() = inState { store.menuBook.combos.values.firstOrNull { it.name == "寿宴套餐" } }
        waitFor { combo() != null }
        val created = combo()!!
        assertEquals(listOf(9101 to 2, null to 1), created.lines!!.map { it.menuItemId to it.qty })
        assertEquals(listOf("长寿面", "1799.00"), listOf(created.lines!![1].name, created.tierPrices!!.single().price))
        // A combo created from the 宴会套餐 tab gets scope banquet.
        assertEquals("banquet", created.comboScope)

        waitForText("宴会 · ¥1888.00 · 2道菜")
        open("寿宴套餐")
        waitForText("编辑套餐")
        type("价格（元）", "1999")
        save().performClick()
        waitFor { combo()?.price == "1999.00" }
        waitForText("宴会 · ¥1999.00 · 2道菜")

        // The switch inside the combo's row deactivates it, and its two lines are kept.
        compose.onNode(isToggleable() and hasAnyAncestor(hasText("寿宴套餐"))).performClick()
        waitFor { combo()?.isActive == false }
        assertEquals(2, combo()!!.lines!!.size)
        waitForText("宴会 · ¥1999.00 · 2道菜 · 已停用")
        rowButton("寿宴套餐", "删除").performClick()
        waitFor { combo() == null }
        waitGone("寿宴套餐")
    }

    @Test
    fun job6_modifierGroupsCreateWithOptions_editDelete() {
        openMenu()
        tab("规格加料")
        waitForText("辣度")
        compose.onNodeWithContentDescription("Add").performClick()
        waitForText("新增规格组")
        type("规格组名称", "甜度")
        type("选项名称", "少糖")
        compose.onNodeWithText("+ 添加选项").performScrollTo().performClick()
        compose.onAllNodesWithText("选项名称")[1].performScrollTo().performTextInput("多糖")
        // The second option's markup field is cleared before typing; the first keeps its starting
        // value, saved as "0.00".
        compose.onAllNodesWithText("加价")[1].performScrollTo().performTextClearance()
        compose.onAllNodesWithText("加价")[1].performTextInput("1")
        save().performClick()
        fun group() = inState { store.menuBook.groups.values.firstOrNull { it.name == "甜度" } }
        waitFor { group() != null }
        assertEquals(listOf("少糖" to "0.00", "多糖" to "1.00"), group()!!.options!!.map { it.name to it.priceDelta })

        scrollList("甜度")
        waitForText("少糖 +¥0.00 · 多糖 +¥1.00")
        open("甜度")
        waitForText("编辑规格组")
        type("规格组名称", "糖度")
        save().performClick()
        // Renaming keeps the group with both its options; no group keeps the old name.
        waitFor { group() == null && inState { store.menuBook.groups.values.any { it.name == "糖度" && it.options!!.size == 2 } } }
        waitForText("糖度")

        open("糖度")
        waitForText("编辑规格组")
        inDialog("删除").performClick()
        waitFor { inState { store.menuBook.groups.values.none { it.name == "糖度" } } }
        waitGone("糖度")
    }

    @Test
    fun job7_templatesCreateWithEntries_editDelete() {
        openMenu()
        tab("模板")
        waitForText("婚宴菜单")
        compose.onNodeWithContentDescription("Add").performClick()
        waitForText("新建菜单模板")
        type("名称", "寿宴菜单")
        // The first entry takes a dish; the entry added after it takes a combo, stored as
        // entryType combo with id 9202.
        pick("条目", "大盘鸡")
        compose.onNodeWithText("添加条目").performScrollTo().performClick()
        compose.onAllNodesWithText("条目")[1].performScrollTo().performClick()
        compose.onNode(hasText("婚宴A套餐（套餐）") and hasAnyAncestor(isPopup())).performScrollTo().performClick()
        // Created with 启用 switched off, the template is stored inactive.
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        save().performClick()
        fun template() = inState { store.menuBook.templates.values.firstOrNull { it.name == "寿宴菜单" } }
        waitFor { template() != null }
        // Each entry's id is its menuItemId or, for a combo entry, its menuComboId.
        assertEquals(listOf("item" to 9102, "combo" to 9202), template()!!.entries!!.map { it.entryType to (it.menuItemId ?: it.menuComboId) })
        assertEquals(false, template()!!.isActive)

        // The subtitle counts entries and marks the template inactive; after the edit it also
        // shows the description.
        waitForText("2 项 · 已停用")
        open("寿宴菜单")
        waitForText("编辑菜单模板")
        type("描述", "六十大寿")
        save().performClick()
        waitFor { template()?.description == "六十大寿" }
        waitForText("2 项 · 已停用 · 六十大寿")

        open("寿宴菜单")
        waitForText("编辑菜单模板")
        inDialog("删除").performClick()
        waitFor { template() == null }
        waitGone("寿宴菜单")
    }

    @Test
    fun job8_dishLibraryImportsChosenDishesAsItems() {
        openMenu()
        // Index 1 is the dish library icon.
        topIcon(1)
        waitForText("从菜品库导入")
        waitForText("菜系")
        // Choosing the cuisine with 2 dishes hides dishes of other cuisines.
        pick("菜系", "川菜（2）", scroll = false)
        waitGone("手抓饭")
        // Tapping a dish's name selects it for import; the count confirms two are chosen.
        open("麻婆豆腐")
        open("宫保鸡丁")
        waitForText("已选 2 道")
        inDialog("导入所选").performClick()
        waitFor { item("麻婆豆腐") != null && item("宫保鸡丁") != null }
        // An imported dish lands in category 71 with price "26.00".
        assertEquals(listOf<Any?>(71, "26.00"), item("麻婆豆腐")!!.let { listOf(it.categoryId, it.price) })
        waitGone("从菜品库导入")
        scrollList("宫保鸡丁")
    }

    @Test
    fun job9_batchKitchenSchemesOnSelectedItems() {
        openMenu()
        // Index 2 turns on select mode, which shows a hint until a dish is ticked and then reveals
        // the batch icon at index 3.
        topIcon(2)
        waitForText("请先勾选菜品")
        open("手抓羊肉")
        scrollList("大盘鸡")
        open("大盘鸡")
        waitForText("已选 2 道菜品")
        topIcon(3)
        waitForText("将为 2 个菜品批量设置厨打方案")
        waitForText("热菜档出品单")
        // The first switch in the dialog turns on that scheme; saving applies it to the two
        // selected items only.
        compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[0].performClick()
        inDialog("保存").performClick()
        val scheme = inState { store.kitchenDesk.schemes.first { it.name == "热菜档出品单" }.id }
        waitFor { listOf(9101, 9102).all { id -> inState { store.menuBook.items[id]!!.kitchenSchemeIds } == listOf(scheme) } }
        // Item 9103 was not selected, so its scheme ids stay null.
        assertEquals(null, inState { store.menuBook.items[9103]!!.kitchenSchemeIds })
        waitGone("已选 2 道菜品")
    }

    @Test
    fun refusals_itemInAComboIsKept_comboWithoutLinesIsNotSent() {
        openMenu()
        scrollList("清炒时蔬")
        // Deleting a dish used by a combo is refused, and the item stays.
        rowButton("清炒时蔬", "删除").performClick()
        waitForText("菜品在套餐「婚宴A套餐」中，不能删除")
        assertEquals(true, item("清炒时蔬") != null)

        tab("宴会套餐")
        compose.onNodeWithContentDescription("Add").performClick()
        waitForText("新增套餐")
        type("套餐名称", "空套餐")
        // A combo without lines is refused before sending, so the seed's one banquet combo is
        // still the only one.
        save().performClick()
        waitForText("请至少添加一道包含菜品")
        assertEquals(1, inState { store.menuBook.combos.values.count { it.comboScope == "banquet" } })
    }
}

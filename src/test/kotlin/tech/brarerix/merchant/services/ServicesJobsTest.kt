package tech.brarerix.merchant.services

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.brarerix.merchant.standin.serviceBook

/** Issue 12's job 1 (services), from MainActivity against the stand-in. */
class ServicesJobsTest : MoreAreaTest() {
    private fun serviceId(name: String) = inState { store.serviceBook.items.values.first { it.displayName == name }.id }

    @Test
    fun job1_servicesListCreateEditToggleDelete() {
        openMore("服务项目")
        waitForText("婚宴主持")
        click("已停用")
        waitGone("婚宴主持")
        waitForText("婚礼跟拍")
        click("全部")
        waitForText("舞台灯光")

        compose.onNodeWithContentDescription("新增服务").performClick()
        click("保存")
        waitForText("请填写服务名称")
        type("服务名称", "迎宾花艺")
        type("价格", "880")
        click("保存")
        waitForText("迎宾花艺")
        assertEquals(880.0, inState { store.serviceBook.items.getValue(serviceId("迎宾花艺")).basePrice })

        compose.onNodeWithText("迎宾花艺").performClick()
        waitForText("编辑服务")
        type("服务名称", "迎宾花艺套装")
        click("保存")
        waitForText("迎宾花艺套装")

        val lights = serviceId("舞台灯光")
        rowButton("舞台灯光", "停用").performClick()
        waitFor { inState { store.serviceBook.items.getValue(lights).isActive } == false }
        rowButton("舞台灯光", "删除").performClick()
        waitGone("舞台灯光")
        assertTrue(inState { lights !in store.serviceBook.items })
    }

    @Test
    fun servicesDeleteIsRefusedWhileAPackageUsesIt() {
        openMore("服务项目")
        waitForText("婚宴主持")
        rowButton("婚宴主持", "删除").performClick()
        waitForText("该服务已被套餐「经典婚宴套餐」使用，不能删除")
        assertTrue(inState { store.serviceBook.items.values.any { it.displayName == "婚宴主持" } })
    }
}

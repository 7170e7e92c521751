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
    fun servicesDeleteIsRefusedWhileAPackageUsesIt() {
        openMore("服务项目")
        waitForText("婚宴主持")
        rowButton("婚宴主持", "删除").performClick()
        waitForText("该服务已被套餐「经典婚宴套餐」使用，不能删除")
        assertTrue(inState { store.serviceBook.items.values.any { it.displayName == "婚宴主持" } })
    }
}

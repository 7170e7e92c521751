/*
 * Runs shop jobs 1 to 6 of the More area from MainActivity and checks both the UI and the server
 * state that each action leaves behind. Small helpers find nodes by label, by button text or by
 * partial text. pickImage feeds a generated JPEG through the app's picker result path, and
 * qrOnScreen renders the window and decodes a QR code from its pixels. Two further tests remove a
 * permission code from the owner's membership and check that the matching action is withheld.
 */
package tech.brarerix.merchant.more

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tech.brarerix.merchant.MainActivity
import tech.brarerix.merchant.services.MoreAreaTest
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.standin.financeDesk
import tech.brarerix.merchant.standin.orderBook
import tech.brarerix.merchant.standin.shopFront
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate

/** Shop jobs 1 to 6 (profile, media, store QR, reviews, reports, finance), from MainActivity against the stand-in. */
class MoreShopJobsTest : MoreAreaTest() {
    /**
     * Matches on a substring, for texts where only part of the line is known, such as a URL that
     * contains a generated id.
     */
    private fun waitForPart(text: String) =
        waitFor { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Requiring hasSetTextAction picks the editable field, not a plain label that carries the same
     * text.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    /**
     * The text is cleared before typing because performTextInput adds to whatever text is already
     * in the field.
     */
    private fun retype(node: SemanticsNodeInteraction, value: String) {
        node.performTextClearance()
        node.performTextInput(value)
    }

    @Test
    fun job1_profileViewEditSave() {
        openMore("店铺资料")
        waitForText("乌鲁木齐市天山区解放北路 88 号")
        click("编辑")
        waitForText("编辑店铺资料")
        retype(field("联系电话"), "0991-6660202")
        retype(field("简介"), "承办婚宴与商务宴请。")
        button("保存").performClick()
        waitForText("已保存")
        waitForText("0991-6660202")
        val profile = inState { store.shopFront.profile }
        assertEquals("0991-6660202", profile.contactPhone)
        assertEquals("承办婚宴与商务宴请。", profile.descriptionZh)
        assertEquals("锦华宴会中心", profile.displayNameZh)
    }

    /**
     * Robolectric has no photo picker: the tap on a pick button starts the picker intent for a result,
     * which the test answers through the activity's shadow with a content Uri whose bytes it serves.
     * From there the app's own launcher callback, decode, crop dialog and multipart upload run.
     */
    private fun pickImage(button: SemanticsNodeInteraction, name: String) {
        // single() fails unless exactly one MainActivity is resumed, so the result is sent to the
        // activity the test drives.
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
            .filterIsInstance<MainActivity>().single()
        val uri = Uri.parse("content://tech.brarerix.merchant.test/$name")
        val out = ByteArrayOutputStream()
        // A blank 320×240 bitmap compressed at JPEG quality 90 gives the app real image bytes to
        // decode and crop.
        Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        val bytes = out.toByteArray()
        // Every read of uri through the content resolver gets a fresh stream over the same bytes,
        // so the app can open it more than once.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
        button.performScrollTo().performClick()
        compose.waitForIdle()
        // The tap must have started an activity for a result, and this takes that request so the
        // answer can be matched to its intent.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitForText("完成")
        click("完成")
    }

    @Test
    fun job2_storeMediaUploadCoverAndGalleryThroughCropThenSave() {
        openMore("店铺媒体")
        waitForText("封面图")
        pickImage(compose.onAllNodesWithText("从相册选择").onFirst(), "cover.jpg")
        // One stored media entry means the cover upload reached the server. Its key is then the id
        // to look for in the URL shown on screen.
        waitFor { inState { store.shopFront.media.size } == 1 }
        val coverId = inState { store.shopFront.media.keys.single() }
        waitForPart("/media/merchant/101/$coverId/")
        pickImage(compose.onNodeWithText("添加图片"), "hall.jpg")
        waitForText("已添加 1 / 24 张")
        button("保存").assertIsEnabled().performClick()
        waitForText("已保存")
        // Both values are read in one inState call, so they come from the same moment of the
        // state.
        val (media, profile) = inState { store.shopFront.media.toMap() to store.shopFront.profile }
        assertEquals(2, media.size)
        assertTrue(media.values.all { it.second.isNotEmpty() })
        // Taking the last key as the gallery upload relies on the map iterating in the order the
        // uploads arrived.
        val galleryId = media.keys.last()
        assertTrue(profile.coverImage!!.contains("/media/merchant/101/$coverId/"))
        assertEquals(1, profile.gallery!!.size)
        assertTrue(profile.gallery!!.single().contains("/media/merchant/101/$galleryId/"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the QR image is read back from the screen
    fun job3_storeQrAnalyticsAndGenerate() {
        openMore("门店码")
        val since = LocalDate.now().minusDays(6)
        // The count includes visits on since and every later day, a seven-day window with today in
        // it. For example, if today is the 10th, visits from the 4th to the 10th are counted.
        val visits = inState { store.shopFront.visits.count { !it.day.isBefore(since) } }
        waitForText("访问：$visits")
        click("生成二维码")
        // One scene in qrScenes shows that the generate tap created exactly one code on the
        // server.
        waitFor { inState { store.shopFront.qrScenes.size } == 1 }
        val scene = inState { store.shopFront.qrScenes.single() }
        waitForText(scene)
        // The image drawn on screen is a QR code of its scene.
        compose.onNodeWithContentDescription("门店码").performScrollTo()
        // The test keeps polling until the decoded text equals the scene, because the image can
        // load after its text label is already showing.
        waitFor { qrOnScreen() == scene }
    }

    /** Draws the screen as the device would and reads a QR code from it with zxing; null while none shows. */
    private fun qrOnScreen(): String? {
        val view = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
            .filterIsInstance<MainActivity>().single().window.decorView
        // The bitmap is sized to the whole window, so the QR code is found wherever it was
        // scrolled to.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Robolectric runs no hardware frame: the view is drawn again so that a loaded image shows.
        view.invalidate()
        compose.waitForIdle()
        view.draw(Canvas(bitmap))
        // getPixels writes one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // QRCodeReader throws when it finds no code, and runCatching turns that into null so that
        // waitFor simply tries again.
        return runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text }.getOrNull()
    }

    @Test
    fun job4_reviewsReplyAndBlankReplyRefused() {
        openMore("评价管理")
        waitForText("王女士")
        click("回复")
        waitForText("回复评价")
        // An empty reply keeps the submit button disabled, and so does one made only of spaces,
        // typed below.
        button("提交回复").assertIsNotEnabled()
        field("商家回复").performTextInput("   ")
        button("提交回复").assertIsNotEnabled()
        retype(field("商家回复"), "感谢您的好评")
        button("提交回复").performClick()
        waitForText("商家回复：感谢您的好评")
        // The reply is checked on the review that carries 王女士's name, the same row that was opened
        // above.
        val reply = inState { store.shopFront.reviews.first { it.customerDisplayName == "王女士" }.merchantReply }
        assertEquals("感谢您的好评", reply)
    }

    @Test
    fun job5_reportsTabsAndShiftDetail() {
        openMore("经营报表")
        val today = LocalDate.now()
        // Keeps the orders created from the first day of this month through today. The sum of paid
        // is truncated by toInt, so paid totals of 12345.6 would show as ¥12345.
        val month = inState { store.orderBook.newest().filter { it.createdDate!! in today.withDayOfMonth(1)..today } }
        waitForText("¥${month.sumOf { it.paid }.toInt()}")
        click("收款")
        waitForText(month.first().order.orderNumber!!)
        click("应收")
        // Receivables are the orders with a positive balanceDue. Their total is also truncated to
        // whole yuan before it is matched on screen.
        val due = inState { store.orderBook.newest().filter { it.balanceDue > 0 } }
        waitForText("¥${due.sumOf { it.balanceDue }.toInt()}")
        waitForText(due.first().order.orderNumber!!)
        click("按厅")
        // The by-hall tab is accepted once either hall name shows, because which halls appear
        // depends on the seeded orders.
        waitFor { listOf("牡丹厅", "玫瑰厅").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        click("交班 Z")
        // The shift row is labelled with its business date and operator, and tapping it opens a
        // detail that names the shift id and the cashier.
        val shift = inState { store.financeDesk.shifts.first { it.operatorName == "陈店主" } }
        waitForText("${shift.businessDate} 陈店主")
        click("${shift.businessDate} 陈店主")
        waitForText("班次 #${shift.id}")
        waitForText("收银员 陈店主")
    }

    @Test
    fun job6_financeReportReceivablesWithdraw() {
        openMore("财务结算")
        // The available amount is the sum of paid over the orders that are not closed. It is
        // formatted with two decimals, so 3000.0 shows as ¥3000.00.
        val available = inState { store.orderBook.newest().filterNot { it.closed }.sumOf { it.paid } }
        waitForText("可提现 ¥${"%.2f".format(available)}")
        button("申请提现").performClick()
        waitForText("提交")
        // Submit stays disabled until an amount is typed.
        button("提交").assertIsNotEnabled()
        // The withdrawal dialog's amount field is matched as the only node with a text-setting
        // action.
        compose.onNode(hasSetTextAction()).performTextInput("500")
        button("提交").performClick()
        waitForText("已提交提现申请")
        // After the 500 withdrawal the figure drops by exactly that amount, so 3000.00 would
        // become 2500.00.
        waitForText("可提现 ¥${"%.2f".format(available - 500)}")
        assertEquals(listOf(500.0), inState { store.financeDesk.withdrawals.map { it.amount } })
        val due = inState { store.orderBook.newest().filter { it.balanceDue > 0 } }
        // The receivables line can be below the fold, so the scrolling container is scrolled to
        // it. That scroll fails if no line with this total and count exists.
        compose.onNode(hasScrollToNodeAction())
            .performScrollToNode(hasText("应收 ¥${"%.2f".format(due.sumOf { it.balanceDue })} · ${due.size} 笔", substring = true))
    }

    /**
     * Replaces the owner's membership in the main store with a copy that lacks code. It must run
     * before the screen that needs code loads.
     */
    private fun withoutPermission(code: String) = inState {
        val user = server.state.userByPhone(Seed.OWNER_PHONE)!!
        val m = user.memberships.getValue(Seed.MAIN_STORE)
        user.memberships[Seed.MAIN_STORE] = m.copy(permissions = m.permissions - code)
    }

    @Test
    fun storeMedia_cannotBeSavedWhenItFailedToLoad() {
        logInAsOwner()
        compose.onNodeWithText("更多").performClick()
        waitForText("店铺媒体")
        // The profile read needs merchant.read; without it the load is refused and nothing may be saved.
        withoutPermission("merchant.read")
        compose.onNodeWithText("店铺媒体").performScrollTo().performClick()
        waitForText("没有权限执行此操作")
        button("保存").assertIsNotEnabled()
    }

    @Test
    fun finance_withoutWithdrawPermissionOffersNoWithdrawal() {
        // The permission is removed before logging in, so the finance screen loads without
        // finance.withdraw from the start.
        withoutPermission("finance.withdraw")
        openMore("财务结算")
        waitForPart("可提现 ¥")
        // The balance still shows, but no node reads 申请提现, so the withdrawal entry is left out
        // instead of being disabled.
        assertTrue(compose.onAllNodesWithText("申请提现").fetchSemanticsNodes().isEmpty())
    }
}

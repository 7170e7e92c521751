package tech.brarerix.merchant.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import tech.brarerix.merchant.MainActivity

/**
 * The start (README): runs the backend stand-in in this JVM, launches MainActivity under
 * Robolectric against it, writes the texts on screen to target/start-screen.txt and a screenshot to
 * target/start-screen.png. It runs only when asked, and its name keeps it out of the test run:
 *   mvn -o -B test -Dtest=StartLauncher -Dmerchant.launch=true && cat target/start-screen.txt
 * Add -Dmerchant.launch.phone=13800000002 (staff) or 13800000001 (owner) to log in by SMS code first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartLauncher : StartTestBase() {

    @Test
    fun launchAndCapture() {
        assumeTrue(System.getProperty("merchant.launch") == "true")
        val phone = System.getProperty("merchant.launch.phone")
        val scenario: ActivityScenario<MainActivity>
        if (phone.isNullOrBlank()) {
            scenario = launch()
            waitForText(LOGIN_TITLE)
        } else {
            scenario = logIn(phone)
            waitFor { compose.onAllNodes(hasText(LOGIN_TITLE)).fetchSemanticsNodes().isEmpty() }
            Thread.sleep(2_000) // let the next screen load its data
        }
        compose.waitForIdle()

        val texts = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::textsOf)
        val out = File("target").apply { mkdirs() }
        File(out, "start-screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(out, "start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun textsOf(node: SemanticsNode): List<String> {
        val own = listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() },
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[$it]" },
        )
        return own + node.children.flatMap(::textsOf)
    }
}

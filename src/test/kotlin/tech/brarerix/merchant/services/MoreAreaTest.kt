/*
 * Shared base for the More-area tests: openMore logs in as the owner, taps the 更多 tab, waits for
 * the named item, then scrolls to it and taps it. The other helpers find and drive nodes by their
 * text. State reads go through inState, under the same lock the tests take around server.state.
 */
package tech.brarerix.merchant.services

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import tech.brarerix.merchant.standin.MerchantStore
import tech.brarerix.merchant.standin.Seed
import tech.brarerix.merchant.start.StartTestBase

/** Logs in as the owner and opens a More item; small finders for rows, fields and state. */
abstract class MoreAreaTest : StartTestBase() {
    /**
     * Re-read from server.state on every access, so read it inside inState.
     */
    val store: MerchantStore get() = server.state.merchant(Seed.MAIN_STORE)

    fun openMore(item: String) {
        logInAsOwner()
        compose.onNodeWithText("更多").performClick()
        waitForText(item)
        compose.onNodeWithText(item).performScrollTo().performClick()
    }

    /**
     * Takes the first match because the same text can show more than once, and onNodeWithText
     * fails when there are several matches.
     */
    fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    /** The button [text] inside the clickable card that shows [row]. */
    fun rowButton(row: String, text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(hasText(row)))

    /**
     * Clears first so the value replaces what the field shows instead of being appended to it.
     */
    fun type(field: String, value: String) {
        compose.onNodeWithText(field).performTextClearance()
        compose.onNodeWithText(field).performTextInput(value)
    }

    /**
     * Polls until no node carries the text, for example after a dialog closes or a row leaves a
     * list.
     */
    fun waitGone(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * Holds server.state.lock while read runs, as the other tests do around server.state.
     */
    fun <T> inState(read: () -> T): T = synchronized(server.state.lock) { read() }
}

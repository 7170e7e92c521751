// TestDispatcher's constructor is internal to kotlinx-coroutines-test; the Compose test rule takes
// only a TestDispatcher for the screens' coroutines.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package tech.brarerix.merchant.start

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher

/**
 * The dispatcher the tests' Compose rule runs screen coroutines on: like the app's main dispatcher, a
 * coroutine that an HTTP thread resumes goes back to the main looper, so its state writes, toasts and
 * navigation happen there. On the main thread (the test body's start, a yield) and for delays it
 * follows the rule's clock, as a standard test dispatcher does.
 */
class MainLooperTestDispatcher : TestDispatcher() {
    override val scheduler = TestCoroutineScheduler()
    private val main = Handler(Looper.getMainLooper())
    private val onMain = StandardTestDispatcher(scheduler)

    override fun isDispatchNeeded(context: CoroutineContext) = Looper.myLooper() != Looper.getMainLooper()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (isDispatchNeeded(context)) main.post(block) else onMain.dispatch(context, block)
    }
}

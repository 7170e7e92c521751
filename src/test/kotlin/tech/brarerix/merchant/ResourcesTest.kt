/*
 * Checks under Robolectric that app_name keeps its fixed resource id and that a plain Application
 * context resolves it to the expected name.
 */
package tech.brarerix.merchant

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The packaged resources answer the ids that the checked-in R.java pins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun appNameComesFromStringsXml() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Fails if the generated id differs from the pinned constant.
        assertEquals(0x7f090009, R.string.app_name)
        assertEquals("商户工作台", context.getString(R.string.app_name))
    }
}

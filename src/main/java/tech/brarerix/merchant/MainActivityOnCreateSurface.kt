/*
 * Wraps the activity body in a full-size Material 3 Surface, which gives every screen below it the
 * theme's background and content colour.
 */
package tech.brarerix.merchant

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Root Surface container for MainActivity. */
internal class MainActivityOnCreateSurface(
    private val activity: MainActivity,
    private val container: AppContainer,
) {
    @Composable
    fun Content() {
        Surface(modifier = Modifier.fillMaxSize()) {
            MainActivityOnCreateBody(activity, container).Content()
        }
    }
}

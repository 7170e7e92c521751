/*
 * Displays snackbars raised through the SnackbarHostState the caller owns and passes in.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
internal fun MenuScreenSnackbarHost(snackbar: SnackbarHostState) {
    SnackbarHost(snackbar)
}

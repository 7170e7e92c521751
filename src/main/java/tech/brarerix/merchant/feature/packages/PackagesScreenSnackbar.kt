/*
 * Shows the packages screen's snackbars by hosting whatever messages are posted to the given
 * state.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
@Composable
private fun PackagesScreenSnackbar(snackbar: SnackbarHostState) {
    SnackbarHost(snackbar)
}

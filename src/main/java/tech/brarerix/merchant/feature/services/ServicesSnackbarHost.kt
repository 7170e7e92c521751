/*
 * Wraps SnackbarHost around the given SnackbarHostState, so messages shown through that state
 * appear wherever this is invoked.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class ServicesSnackbarHost(
  private val snackbar: SnackbarHostState,
) {
  @Composable
  operator fun invoke() {
    SnackbarHost(
      hostState = snackbar,
    )
  }
}

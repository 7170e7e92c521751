/*
 * Centers one progress indicator in the space the caller's modifier leaves, and serves as the
 * loading state of the screens here.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun BoxLoading(modifier: Modifier = Modifier) {
    // fillMaxSize comes after the caller's modifier, so padding passed in applies first and the
    // indicator is centered in what remains.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
    }
}

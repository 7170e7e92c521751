/*
 * Shows a static guide page: a top bar with a back button and one card with a title and body text,
 * all taken from string resources, with no state and no network calls.
 */
package tech.brarerix.merchant.feature.cashier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.R

/** How cashier work is done: on the cashier device, signed in with the same account. No API. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CashierGuideScreen(onBack: () -> Unit) {
    // The back button only calls onBack, so navigation is left to the caller.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.cashier_guide_title)) },
                navigationIcon = { TextButton(onClick = onBack) { Text(stringResource(R.string.common_back)) } },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
        ) {
            // The card fills the width but not the height, so it sits at the top of the padded
            // column.
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The card title uses the general cashier title, while the top bar uses the
                    // guide title.
                    Text(stringResource(R.string.cashier_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    // All of the guidance is this one string resource, so changing the text needs
                    // no code change.
                    Text(stringResource(R.string.cashier_guide_body))
                }
            }
        }
    }
}

/*
 * A single form with a code field and a join button, backed by four states: code, busy, error and
 * joined. The button launches acceptInvite with the trimmed code. Success fills joined, which
 * replaces the form with a confirmation view; failure fills error. Editing the code clears the
 * error.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Joins a store with an invite code, prefilled from a link or scan when there is one. A refused
 * code keeps the screen open with the reason; after joining, [onAccepted] runs and the screen says
 * which store was joined until it is closed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteAcceptScreen(
    api: MerchantConsoleApi,
    prefillCode: String?,
    onClose: () -> Unit,
    onAccepted: () -> Unit,
) {
    // remember has no key, so prefillCode is read only on first composition; a later change to it
    // does not replace the text.
    var code by remember { mutableStateOf(prefillCode.orEmpty()) }
    // Disables the button while the request runs, so the same code cannot be submitted twice at
    // once.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Holds the store name once joined; when non-null it switches the screen to the done view.
    var joined by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("接受邀请") },
                navigationIcon = { TextButton(onClick = onClose) { Text("关闭") } },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A local copy lets the null check smart-cast the delegated state.
            val done = joined
            if (done != null) {
                Text("已加入 $done", style = MaterialTheme.typography.titleMedium)
                Button(onClick = onClose, modifier = Modifier.fillMaxWidth()) { Text("完成") }
                // Returns early so the form below is not drawn after joining.
                return@Column
            }
            // Clearing error on every edit removes a stale rejection message while the user
            // retypes.
            OutlinedTextField(
                value = code,
                onValueChange = { code = it; error = null },
                label = { Text("邀请码") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    scope.launch {
                        busy = true
                        error = null
                        // Trimming strips surrounding spaces, so " ABC " is sent as "ABC". The
                        // button's isNotBlank check ensures the trimmed code is never empty.
                        runCatching { api.acceptInvite(code.trim()) }
                            .onSuccess {
                                // A fallback name is used when the server returns no merchant
                                // name.
                                joined = it.merchantName ?: "门店"
                                // Runs after joined is set; the screen stays on the done view
                                // until closed.
                                onAccepted()
                            }
                            .onFailure { error = it.message ?: "加入失败" }
                        // Reset after both outcomes, which re-enables the button.
                        busy = false
                    }
                },
                enabled = code.isNotBlank() && !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("加入门店") }
        }
    }
}

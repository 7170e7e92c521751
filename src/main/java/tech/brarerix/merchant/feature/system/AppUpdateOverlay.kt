/*
 * Shows update prompts from remote config over the app's content. AppUpdateOverlay reads the
 * controller's payload as Compose state and takes one of two paths. If the controller blocks the
 * app, it shows a full-screen overlay with maintenance or forced-update text. Otherwise, when the
 * controller allows it, it shows a soft-update dialog that can be dismissed. Both paths use string
 * resources when the payload's title or message is blank, and both route the store button through
 * openStore with a fixed address when the payload's store address is blank.
 */
package tech.brarerix.merchant.feature.system

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.appconfig.AppRemoteConfigController
import tech.brarerix.merchant.core.appconfig.AppRemoteConfigPayloadDto

@Composable
fun AppUpdateOverlay(
    controller: AppRemoteConfigController,
) {
    // Each new payload recomposes this function, so blocksApp and shouldShowSoftUpdate are read
    // again at that point.
    val payload by controller.payload.collectAsState()
    val context = LocalContext.current

    if (controller.blocksApp) {
        BlockingUpdateOverlay(
            payload = payload,
            onOpenStore = {
                openStore(context, payload.update.storeUrl.ifBlank { "https://merchant-app.example/download/" })
            },
        )
        // Returning here means the soft dialog never appears on top of the blocking overlay.
        return
    }

    // dismissSoftUpdate changes no state that Compose observes, so this flag closes the dialog at
    // once; a new payload starts it afresh.
    var softDismissed by remember(payload) { mutableStateOf(false) }
    if (controller.shouldShowSoftUpdate && !softDismissed) {
        SoftUpdateDialog(
            payload = payload,
            onOpenStore = {
                openStore(context, payload.update.storeUrl.ifBlank { "https://merchant-app.example/download/" })
            },
            onDismiss = {
                controller.dismissSoftUpdate()
                softDismissed = true
            },
        )
    }
}

@Composable
private fun BlockingUpdateOverlay(
    payload: AppRemoteConfigPayloadDto,
    onOpenStore: () -> Unit,
) {
    val maintenance = payload.maintenance
    val update = payload.update
    // Maintenance text wins over update text whenever maintenance.enabled is true, even if the
    // update fields are filled. ifBlank also treats a whitespace-only title as blank, so "  "
    // falls back to the resource.
    val title = when {
        maintenance.enabled -> maintenance.title.ifBlank { stringResource(R.string.app_config_maintenance_title) }
        else -> update.title.ifBlank { stringResource(R.string.app_config_force_update_title) }
    }
    val message = when {
        maintenance.enabled -> maintenance.message.ifBlank { stringResource(R.string.app_config_maintenance_message) }
        else -> update.message.ifBlank { stringResource(R.string.app_config_force_update_message) }
    }

    // The outer column fills the screen, dims it and centres the card. Its pointerInput handler is
    // empty, so it consumes taps without acting on them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            // Takes every tap that misses the button, so nothing beneath it can be used.
            .pointerInput(Unit) {}
            .background(Color.Black.copy(alpha = 0.55f))
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The card is almost opaque, at 0.96 alpha, so the dimmed content barely shows through the
        // text.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.96f), MaterialTheme.shapes.large)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            // During maintenance there is nothing to install, so no store button.
            if (!maintenance.enabled) {
                Spacer(modifier = Modifier.height(20.dp))
                Button(
                    onClick = onOpenStore,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.app_config_go_store))
                }
            }
        }
    }
}

@Composable
private fun SoftUpdateDialog(
    payload: AppRemoteConfigPayloadDto,
    onOpenStore: () -> Unit,
    onDismiss: () -> Unit,
) {
    val title = payload.update.title.ifBlank { stringResource(R.string.app_config_soft_update_title) }
    val message = payload.update.message.ifBlank { stringResource(R.string.app_config_soft_update_message) }
    // onDismissRequest shares the same handler as the later button. Tapping outside the dialog or
    // pressing back therefore calls dismissSoftUpdate and sets softDismissed. The confirm button
    // only opens the store and leaves the dialog in place.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onOpenStore) {
                Text(stringResource(R.string.app_config_go_store))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.app_config_later))
            }
        },
        title = { Text(title) },
        text = { Text(message) },
    )
}

/**
 * Blank or whitespace-only addresses are trimmed to empty and skipped, so no intent is built for
 * them.
 */
private fun openStore(context: Context, storeUrl: String) {
    val dest = storeUrl.trim()
    if (dest.isEmpty()) return
    // runCatching absorbs exceptions such as ActivityNotFoundException when nothing can handle the
    // URI, so the tap just does nothing instead of crashing. FLAG_ACTIVITY_NEW_TASK lets
    // startActivity run even when the context passed in is not an Activity.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(dest)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/*
 * Shows a confirmation dialog for claiming a scanned device, and turns a scan-resolve result into
 * the preview that the dialog reads. `toDeviceClaimPreview` keeps only device-pair results and
 * copies their fields. The dialog then takes one of two paths. Either the merchant confirms
 * through `api.deviceClaimConfirm`, or, when self-binding is refused or the bind goes through an
 * agency, it shows the agency's details and a dial button instead. A local `loading` flag covers
 * the confirm call: it shows a spinner and blocks dismissal and both buttons.
 */
package tech.brarerix.merchant.feature.dashboard

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.DeviceClaimPreview
import tech.brarerix.merchant.core.models.MerchantScanResolveData
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * The caller controls visibility. `onConfirmed` runs after a successful claim and the dialog does
 * not close itself, so the caller must hide it there. `onDismiss` comes from cancel, from the
 * agency "got it" button, or from an outside dismiss request while not loading.
 */
@Composable
fun DevicePairConfirmDialog(
    preview: DeviceClaimPreview,
    api: MerchantConsoleApi,
    onDismiss: () -> Unit,
    onConfirmed: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(false) }
    // Prefers the trimmed `claimToken` and falls back to the trimmed `displayCode`. For example,
    // `claimToken` "  " with `displayCode` " AB12 " gives "AB12". If both are blank the token is
    // empty and the confirm button stays disabled.
    val token = preview.claimToken?.trim().orEmpty().ifBlank { preview.displayCode?.trim().orEmpty() }
    // Either condition is enough to block a direct claim. The `bindVia` check is an exact,
    // case-sensitive match on "agency".
    val agencyBlocked = !preview.merchantSelfBindAllowed || preview.bindVia == "agency"
    val agency = preview.agency
    val policyMessage = preview.message?.trim().orEmpty()

    // Dismiss requests are ignored while loading, so back or an outside tap cannot drop the dialog
    // mid-claim.
    AlertDialog(
        onDismissRequest = { if (!loading) onDismiss() },
        title = {
            Text(
                stringResource(
                    if (agencyBlocked) R.string.device_pair_agency_title else R.string.device_pair_title,
                ),
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                preview.displayCode?.takeIf { it.isNotBlank() }?.let { display ->
                    Text(
                        display,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The serial line is always shown, with a dash when `sn` is null or blank.
                Text(stringResource(R.string.device_pair_sn, preview.sn.orEmpty().ifBlank { "—" }))
                preview.model?.takeIf { it.isNotBlank() }?.let { model ->
                    Text(stringResource(R.string.device_pair_model, model))
                }
                preview.targetMerchant?.name?.takeIf { it.isNotBlank() }?.let { merchant ->
                    Text(stringResource(R.string.device_pair_merchant, merchant))
                }
                if (agencyBlocked) {
                    // A non-blank server message replaces the generic agency hint.
                    Text(
                        policyMessage.ifBlank { stringResource(R.string.device_pair_agency_hint) },
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    agency?.name?.takeIf { it.isNotBlank() }?.let { name ->
                        Text(
                            stringResource(R.string.device_pair_agency_name, name),
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    agency?.contactName?.takeIf { it.isNotBlank() }?.let { contact ->
                        Text(stringResource(R.string.device_pair_agency_contact, contact))
                    }
                    agency?.contactPhone?.takeIf { it.isNotBlank() }?.let { phone ->
                        Text(stringResource(R.string.device_pair_agency_phone, phone))
                    }
                } else {
                    Text(
                        stringResource(R.string.device_pair_hint),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    )
                }
                if (loading) {
                    CircularProgressIndicator(modifier = Modifier.padding(top = 8.dp))
                }
            }
        },
        confirmButton = {
            if (agencyBlocked) {
                // The trimmed agency phone feeds the tel: URI. If it is blank, a plain dismiss
                // button takes the place of the call button.
                val phone = agency?.contactPhone?.trim().orEmpty()
                if (phone.isNotBlank()) {
                    Button(onClick = {
                        runCatching {
                            context.startActivity(
                                Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")),
                            )
                        }.onFailure {
                            Toast.makeText(
                                context,
                                R.string.device_pair_call_failed,
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }) {
                        Text(stringResource(R.string.device_pair_call_agency))
                    }
                } else {
                    Button(onClick = onDismiss) {
                        Text(stringResource(R.string.device_pair_got_it))
                    }
                }
            } else {
                Button(
                    onClick = {
                    if (token.isBlank()) {
                        Toast.makeText(context, R.string.device_pair_invalid, Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    scope.launch {
                        // Set inside the coroutine, so the spinner and the disabled buttons cover
                        // only the network call.
                        loading = true
                        // The raw token goes to the server. The error toast shows the exception's
                        // own message and uses the generic failure text only when that message is
                        // null.
                        runCatching { api.deviceClaimConfirm(token) }
                            .onSuccess {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.device_pair_success, preview.sn.orEmpty()),
                                    Toast.LENGTH_LONG,
                                ).show()
                                // Called while `loading` is still true; the reset below follows
                                // it.
                                onConfirmed()
                            }
                            .onFailure { error ->
                                Toast.makeText(
                                    context,
                                    error.message ?: context.getString(R.string.device_pair_failed),
                                    Toast.LENGTH_LONG,
                                ).show()
                            }
                        // Runs after both success and failure, because `runCatching` captures the
                        // thrown error rather than letting it skip this line.
                        loading = false
                    }
                    },
                    enabled = !loading && token.isNotBlank(),
                ) {
                Text(stringResource(R.string.device_pair_confirm))
            }
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, enabled = !loading) {
                Text(stringResource(R.string.device_pair_cancel))
            }
        },
    )
}

/**
 * Returns null for any route other than "device_pair", and when there is neither a usable token
 * nor a serial. For example, a device_pair result with blank codes but `sn` "X1" still gives a
 * preview; the dialog then shows the device but keeps confirm disabled.
 */
fun MerchantScanResolveData.toDeviceClaimPreview(): DeviceClaimPreview? {
    if (route != "device_pair") return null
    val token = claimToken?.trim().orEmpty().ifBlank { displayCode?.trim().orEmpty() }
    if (token.isBlank() && sn.isNullOrBlank()) return null
    return DeviceClaimPreview(
        claimToken = claimToken ?: displayCode,
        displayCode = displayCode,
        sn = sn,
        model = model,
        placementType = placementType,
        status = status,
        expiresAt = expiresAt,
        targetMerchant = targetMerchant,
        merchantAgencyId = merchantAgencyId,
        merchantSelfBindAllowed = merchantSelfBindAllowed,
        bindVia = bindVia,
        agency = agency,
        message = message,
    )
}

/*
 * Shows a merchant's profile loaded through MerchantConsoleApi and, when allowed, lets the user
 * edit it in a dialog. ProfileScreen owns all state. reload fetches the profile into that state,
 * and the scaffold body picks a loading, error or detail view from it. ProfileEditDialog hands a
 * patch body back through onSave, which sends it and stores the profile that comes back. The
 * dialog takes its starting values from the profile held at the moment it opens.
 */
package tech.brarerix.merchant.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantProfile
import tech.brarerix.merchant.core.models.MerchantProfilePatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    api: MerchantConsoleApi,
    onBack: () -> Unit,
    editable: Boolean = true,
) {
    // Screen state kept across recompositions. After a failed refresh, profile keeps the last good
    // copy while error holds the new failure text.
    var profile by remember { mutableStateOf<MerchantProfile?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var message by remember { mutableStateOf<String?>(null) }
    var showEdit by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    fun reload() {
        scope.launch {
            // Clearing error first means a retry starts with no stale text. loading is reset after
            // either outcome because runCatching absorbs the exception.
            loading = true; error = null
            // Any exception from the call becomes error, using its message or a fixed fallback
            // text when the message is null.
            runCatching { api.merchantProfile() }
                .onSuccess { profile = it }
                .onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }

    // The Unit key runs the first fetch once, when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    val p = profile
    // Editing stays available until the loaded profile explicitly reports canEdit = false.
    val canEdit = editable && p?.canEdit != false

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("店铺资料") },
                navigationIcon = { IconButton(onClick = onBack) { Text("返回") } },
                actions = {
                    TextButton(onClick = { reload() }) { Text("刷新") }
                    if (canEdit) TextButton(onClick = { showEdit = true }) { Text("编辑") }
                },
            )
        },
    ) { padding ->
        if (loading && profile == null) {
            // The spinner and the error pane replace the content only while no profile has loaded.
            // Once one has, a refresh keeps showing it, and a refresh failure sets error without
            // changing this view.
            BoxLoading(Modifier.padding(padding))
        } else if (error != null && profile == null) {
            // ErrorPane gets reload as its trailing callback, so acting on it runs the same fetch
            // again.
            ErrorPane(error!!, Modifier.padding(padding)) { reload() }
        } else {
            // Read as nullable, so every field below has its own fallback when the profile or a
            // field is absent.
            val p = profile
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The title prefers the Chinese name, then the plain name, then a fixed heading.
                // For example, with displayNameZh null and displayName set, the plain name shows.
                Text(
                    p?.displayNameZh ?: p?.displayName ?: "店铺资料",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge,
                )
                ProfileRow("联系电话", p?.contactPhone)
                ProfileRow("联系邮箱", p?.contactEmail)
                ProfileRow("经营地址", p?.businessAddress)
                ProfileRow("详细地址", p?.detailedAddress)
                // Display variants win over raw values, so the raw business status shows only when
                // no display text came back.
                ProfileRow("营业状态", p?.businessStatusDisplay ?: p?.businessStatus)
                ProfileRow("简介", p?.descriptionZh ?: p?.description)
                ProfileRow("认证状态", p?.verificationStatusDisplay)
                // Holds the result text of the last save. It is not cleared by a later refresh and
                // appears only in this detail view.
                if (message != null) {
                    Text(message ?: "", color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }

    val current = profile
    // The dialog needs a loaded profile to seed its fields. If showEdit is set while profile is
    // null, nothing is drawn.
    if (showEdit && current != null) {
        ProfileEditDialog(
            profile = current,
            onDismiss = { showEdit = false },
            onSave = { body ->
                scope.launch {
                    // On success, the returned profile replaces the shown one and the dialog
                    // closes. On failure, the dialog stays open and message is set in the view
                    // behind it.
                    runCatching { api.updateMerchantProfile(body) }
                        .onSuccess { profile = it; showEdit = false; message = "已保存" }
                        .onFailure { message = it.message ?: "保存失败" }
                }
            },
        )
    }
}

/**
 * Shows the label above the value, with the label dimmed to 60 percent alpha of onSurface.
 */
@Composable
private fun ProfileRow(label: String, value: String?) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            style = MaterialTheme.typography.labelMedium,
        )
        // Null, empty and whitespace-only values all show a dash.
        Text(value?.takeIf { it.isNotBlank() } ?: "—", style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun ProfileEditDialog(
    profile: MerchantProfile,
    onDismiss: () -> Unit,
    onSave: (MerchantProfilePatchBody) -> Unit,
) {
    // remember has no keys, so these starting values are read once per opening. Closing removes
    // the dialog from composition, so the next opening reads the profile as it is then.
    var displayName by remember { mutableStateOf(profile.displayNameZh ?: profile.displayName ?: "") }
    var phone by remember { mutableStateOf(profile.contactPhone ?: "") }
    var email by remember { mutableStateOf(profile.contactEmail ?: "") }
    var address by remember { mutableStateOf(profile.businessAddress ?: "") }
    var description by remember { mutableStateOf(profile.descriptionZh ?: profile.description ?: "") }
    // Each trimmed field that is blank is sent as null. The name edited is the Chinese one, so the
    // English display_name is left out rather than overwritten with it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onSave(
                    MerchantProfilePatchBody(
                        null,
                        displayName.trim().ifBlank { null },
                        phone.trim().ifBlank { null },
                        email.trim().ifBlank { null },
                        address.trim().ifBlank { null },
                        description.trim().ifBlank { null },
                    ),
                )
            }) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("编辑店铺资料") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                OutlinedTextField(displayName, { displayName = it }, Modifier.fillMaxWidth(), label = { Text("店铺名称") })
                OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("联系电话") })
                OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text("联系邮箱") })
                OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(), label = { Text("经营地址") })
                // minLines = 3 gives the description room. The column above caps the dialog body
                // at 420 dp and scrolls past that.
                OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = { Text("简介") }, minLines = 3)
            }
        },
    )
}

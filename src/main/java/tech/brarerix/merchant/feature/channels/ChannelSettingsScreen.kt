/*
 * Builds a Compose screen for the email and SMS notification channels, with a switch and a
 * recipient list for each, plus a test send. All form values live in remembered state. reload()
 * fills that state from two API reads and runs once on entry and again on the refresh action. The
 * save and test buttons each launch their own coroutine in the same scope and report the result
 * through one shared toast line.
 */
package tech.brarerix.merchant.feature.channels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.ChannelTestBody
import tech.brarerix.merchant.core.models.EmailSettingsPatchBody
import tech.brarerix.merchant.core.models.SmsSettingsPatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * 商户侧 / 通知渠道：邮件与短信的开关、收件人和测试发送。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChannelSettingsScreen(api: MerchantConsoleApi, onBack: () -> Unit) {
    var emailEnabled by remember { mutableStateOf(false) }
    var emailRecipients by remember { mutableStateOf("") }         // CSV / 换行分隔
    var emailTestTo by remember { mutableStateOf("") }

    var smsEnabled by remember { mutableStateOf(false) }
    var smsRecipients by remember { mutableStateOf("") }
    var smsTestTo by remember { mutableStateOf("") }

    // loaded becomes true only after a fully successful reload and is never reset, so it decides
    // whether the spinner or error pane can still replace the form.
    var loaded by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    // One message slot serves all four actions, so whichever request finishes last sets the text
    // shown, and it stays until another action overwrites it.
    var toast by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Fetches email and then SMS settings one after the other and assigns fields only after both
    // return. If either call throws, no form field changes and error takes the exception message.
    // loading is cleared on both success and failure.
    fun reload() {
        scope.launch {
            loading = true; error = null
            runCatching {
                val e = api.emailSettings()
                val s = api.smsSettings()
                emailEnabled = e.enabled
                emailRecipients = e.notifyEmails.orEmpty().joinToString(", ")
                smsEnabled = s.enabled
                smsRecipients = s.notifyPhones.orEmpty().joinToString(", ")
                loaded = true
            }.onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("通知渠道") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                }
            },
            actions = {
                IconButton(onClick = { reload() }, enabled = !loading) {
                    Icon(Icons.Default.Refresh, contentDescription = null)
                }
            },
        )
    }) { padding ->
        if (loading && !loaded) {
            BoxLoading(modifier = Modifier.padding(padding))
        } else if (error != null && !loaded) {
            // error is non-null here because this branch is reached only after its null test.
            ErrorPane(message = error!!, modifier = Modifier.padding(padding), onRetry = { reload() })
        } else {
            Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(stringResource(R.string.more_email), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("启用邮件通知")
                    Switch(checked = emailEnabled, onCheckedChange = { emailEnabled = it })
                }
                OutlinedTextField(
                    value = emailRecipients,
                    onValueChange = { emailRecipients = it },
                    label = { Text("收件人（逗号 / 换行分隔）") },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Sends the switch state and the parsed recipients in one patch. Nothing disables
                // this button while the request runs, and "已保存" is set only after
                // updateEmailSettings returns without throwing.
                TextButton(onClick = {
                    scope.launch {
                        runCatching {
                            api.updateEmailSettings(EmailSettingsPatchBody(
                                enabled = emailEnabled,
                                notifyEmails = splitRecipients(emailRecipients),
                            ))
                            toast = "已保存"
                        }.onFailure { toast = it.message ?: "保存失败" }
                    }
                }) { Text("保存") }
                OutlinedTextField(
                    value = emailTestTo,
                    onValueChange = { emailTestTo = it },
                    label = { Text("测试收件人（可选）") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                TextButton(onClick = {
                    scope.launch {
                        runCatching { api.testEmailSettings(ChannelTestBody(email = emailTestTo)); toast = "测试邮件已发送" }
                            .onFailure { toast = it.message ?: "测试失败" }
                    }
                }, enabled = emailTestTo.isNotBlank()) { Text("发送测试邮件") }

                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

                Text(stringResource(R.string.more_sms), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("启用短信通知")
                    Switch(checked = smsEnabled, onCheckedChange = { smsEnabled = it })
                }
                OutlinedTextField(
                    value = smsRecipients,
                    onValueChange = { smsRecipients = it },
                    label = { Text("手机号（逗号 / 换行分隔）") },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Mirrors the email save with the phone list and the SMS settings endpoint, and
                // reports to the same toast slot.
                TextButton(onClick = {
                    scope.launch {
                        runCatching {
                            api.updateSmsSettings(SmsSettingsPatchBody(
                                enabled = smsEnabled,
                                notifyPhones = splitRecipients(smsRecipients),
                            ))
                            toast = "已保存"
                        }.onFailure { toast = it.message ?: "保存失败" }
                    }
                }) { Text("保存") }
                OutlinedTextField(
                    value = smsTestTo,
                    onValueChange = { smsTestTo = it },
                    label = { Text("测试手机号（可选）") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Like the email test, this is enabled only for non-blank input and passes the raw
                // field text as the phone value of ChannelTestBody.
                TextButton(onClick = {
                    scope.launch {
                        runCatching { api.testSmsSettings(ChannelTestBody(phone = smsTestTo)); toast = "测试短信已发送" }
                            .onFailure { toast = it.message ?: "测试失败" }
                    }
                }, enabled = smsTestTo.isNotBlank()) { Text("发送测试短信") }

                // Shown at the end of the scrolling column, so on a long form the result message
                // may sit below the visible area.
                toast?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            }
        }
    }
}

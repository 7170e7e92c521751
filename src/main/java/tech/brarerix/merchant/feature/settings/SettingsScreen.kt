/*
 * Shows a scrolling screen of notification switches and this device's push registration. It is
 * backed by the console API and the locally stored push token. On first composition a one-shot
 * effect calls reload, which fetches the member preferences and reads the token. Each switch
 * builds a full copy of prefs and hands it to patch, which updates state optimistically and sends
 * it. All state lives in remembered variables, and every request runs in the screen's coroutine
 * scope, so the work is tied to this composition.
 */
package tech.brarerix.merchant.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.MerchantApplication
import tech.brarerix.merchant.core.models.MerchantNotificationPreferences
import tech.brarerix.merchant.core.models.MerchantPreferencesPatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.push.MerchantPushRegistrar
import tech.brarerix.merchant.core.push.PushTokenStore
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    api: MerchantConsoleApi,
    onBack: () -> Unit,
) {
    // The preference fields are compared against true, false and null below, so each is nullable.
    // Where the server sent no value, each switch chooses its own default.
    var prefs by remember { mutableStateOf(MerchantNotificationPreferences()) }
    var deviceToken by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // A non-null error only takes over the screen while prefs.pushEnabled is still null. Once
    // preferences have loaded with a value there, a failed reload leaves the switches visible.
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Loads the notification preferences and the locally stored push token.
    fun reload() {
        scope.launch {
            loading = true
            error = null
            // On failure the previous prefs stay in place and only the message is recorded. The
            // token is read whether or not the request succeeded, and loading clears only after
            // both steps.
            runCatching { api.memberPreferences() }
                .onSuccess { r -> prefs = r.notifications ?: MerchantNotificationPreferences() }
                .onFailure { e -> error = e.message ?: "加载失败" }
            deviceToken = PushTokenStore(context).load()
            loading = false
        }
    }

    // Keyed on Unit, so it runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        reload()
    }

    // Sends the whole preferences object, not just the toggled field. prefs takes the new values
    // at once, so a quick second tap copies them and carries both changes.
    fun patch(n: MerchantNotificationPreferences) {
        val before = prefs
        prefs = n
        scope.launch {
            // The switch moves at once and snaps back on failure, unless a later tap has changed
            // prefs since. A response without notifications keeps the values that were sent.
            runCatching { api.updateMemberPreferences(MerchantPreferencesPatchBody(n)) }
                .onSuccess { r -> if (prefs == n) { prefs = r.notifications ?: n }; message = "已保存" }
                .onFailure { e -> if (prefs == n) { prefs = before }; message = e.message ?: "保存失败" }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("推送与通知") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Text("返回") }
                },
                actions = {
                    TextButton(
                        onClick = { reload() },
                    ) { Text("刷新") }
                },
            )
        },
    ) { padding ->
        when {
            loading -> BoxLoading(Modifier.padding(padding))
            // For example, if the first load fails and pushEnabled is null, this pane shows with a
            // retry. If an earlier load set pushEnabled to false, a later failure falls through to
            // the switches instead.
            error != null && prefs.pushEnabled == null -> {
                ErrorPane(error!!, Modifier.padding(padding)) {
                    reload()
                }
            }
            else -> {
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text("推送通知", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // Null defaults differ per switch. The master switch and order warning show
                    // off for null (== true). New order, critical, refund/reschedule and waitlist
                    // show on for null (!= false). Toggling sends the new value explicitly, so a
                    // null becomes a concrete Boolean on the server.
                    PrefSwitch("总开关", prefs.pushEnabled == true) { on ->
                        patch(prefs.copy(pushEnabled = on))
                    }
                    PrefSwitch("新订单", prefs.newOrder != false) { on ->
                        patch(prefs.copy(newOrder = on))
                    }
                    PrefSwitch("紧急订单", prefs.orderCritical != false) { on ->
                        patch(prefs.copy(orderCritical = on))
                    }
                    PrefSwitch("订单预警", prefs.orderWarning == true) { on ->
                        patch(prefs.copy(orderWarning = on))
                    }
                    PrefSwitch("退款/改期", prefs.refundReschedule != false) { on ->
                        patch(prefs.copy(refundReschedule = on))
                    }
                    PrefSwitch("候补", prefs.waitlist != false) { on ->
                        patch(prefs.copy(waitlist = on))
                    }
                    Text("本机设备", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // Shows at most the first 18 characters of the token followed by an ellipsis.
                    // take returns the whole string when it is shorter.
                    Text(
                        if (deviceToken == null) "尚未注册" else "已注册 · ${deviceToken!!.take(18)}…",
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    TextButton(
                        onClick = {
                            scope.launch {
                                // Registration uses the API and token store from the application's
                                // container rather than the api passed into this screen.
                                val app = context.applicationContext as MerchantApplication
                                MerchantPushRegistrar.registerIfLoggedIn(
                                    context,
                                    app.container.merchantApi,
                                    app.container.tokenStore,
                                )
                                // The token is reread after the registrar returns, so the device
                                // line shows whatever was stored. The message is set without
                                // checking whether anything was registered.
                                deviceToken = PushTokenStore(context).load()
                                message = "已触发设备注册"
                            }
                        },
                    ) { Text("重新注册推送设备") }
                    // message holds the latest save or registration result. Nothing on this screen
                    // clears it, and reload does not touch it.
                    message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    Text(
                        "说明：当前 Android 端先完成 device/register 落库；FCM 下发需配置 google-services 与服务端 FCM。",
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

@Composable
private fun PrefSwitch(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

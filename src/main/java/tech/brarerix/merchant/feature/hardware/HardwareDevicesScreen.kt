/*
 * Shows a screen that loads the kitchen and broadcast device counts and the hardware subscription,
 * then shows them as status, hint, contact and portal-link cards. reload() starts a coroutine in
 * the composition's scope that fetches in a fixed order: kitchen, then broadcast, then
 * subscription. It writes each result into remembered state, and the body uses that state to
 * choose between a spinner, an error pane and the card list. It runs once on first composition,
 * and again from the refresh button or the error pane's retry.
 */
package tech.brarerix.merchant.feature.hardware

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.HardwareSubscriptionPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * The portal action card copies this address to the clipboard.
 */
private const val MerchantPortalUrl = "https://merchant-portal.example/merchant/"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HardwareDevicesScreen(
    api: MerchantConsoleApi,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as true, so the first frame shows the spinner before the launched effect has fetched
    // anything.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var kitchenCount by remember { mutableStateOf(0) }
    var broadcastCount by remember { mutableStateOf(0) }
    var subscription by remember { mutableStateOf<HardwareSubscriptionPayload?>(null) }
    var subHint by remember { mutableStateOf<String?>(null) }

    // Each call starts a new coroutine. Clearing error first keeps an old failure from hiding the
    // new results.
    fun reload() {
        scope.launch {
            loading = true
            error = null
            try {
                // A non-positive reported count falls back to the size of the device list
                val kit = api.storeDevices("kitchen")
                // If deviceCount is 0 and the list holds 3 devices, the count is 3. If deviceCount
                // is 5, the count is 5 whatever the list size.
                kitchenCount = kit.deviceCount.takeIf { it > 0 } ?: kit.devices.size
                val broadcast = api.storeDevices("broadcast")
                broadcastCount = broadcast.deviceCount.takeIf { it > 0 } ?: broadcast.devices.size
                // A subscription failure has its own catch, so the counts already fetched still
                // show and the hint card explains instead. A kitchen failure skips both later
                // fetches, which keep their previous values.
                try {
                    subscription = api.hardwareSubscription()
                    subHint = null
                } catch (e: Throwable) {
                    subHint = e.message ?: "仅店主可查看订阅详情"
                    subscription = null
                }
            } catch (e: Throwable) {
                // Counts from an earlier successful reload are kept, so the list may still show
                // alongside this error.
                error = e.message ?: "加载失败"
            }
            // Reset on both the success and failure paths.
            loading = false
        }
    }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("硬件设备") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("返回") }
                },
                actions = {
                    TextButton(onClick = { reload() }) { Text("刷新") }
                },
            )
        },
    ) { pad ->
        when {
            // The spinner shows only while nothing has loaded yet. A refresh after counts exist
            // leaves the list visible with the old values.
            loading && error == null && subscription == null &&
                kitchenCount == 0 && broadcastCount == 0 ->
                BoxLoading(Modifier.padding(pad))
            // Only the subscription and kitchenCount are checked here. An error with kitchen at 0
            // still shows this pane even if broadcastCount is above 0. error is non-null here
            // because the condition checks it.
            error != null && subscription == null && kitchenCount == 0 ->
                ErrorPane(error!!, Modifier.padding(pad), onRetry = { reload() })
            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item { HardwareStatusCard(kitchenCount, broadcastCount, subscription) }
                // subHint is set only when the subscription fetch failed.
                item { HardwareHintCard(subscription, subHint) }
                item {
                    HardwareContactCard()
                }
                item {
                    // Copies MerchantPortalUrl to the primary clip and confirms with a short
                    // toast.
                    HardwareActionCard(
                        title = "打开商户后台管理设备",
                        subtitle = "在 merchant-portal.example 管理品牌/店内设备；当前版本以展示与诊断为主",
                        actionLabel = "复制后台链接",
                        onAction = {
                            val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            cm.setPrimaryClip(ClipData.newPlainText("portal", MerchantPortalUrl))
                            Toast.makeText(ctx, "已复制商户后台地址", Toast.LENGTH_SHORT).show()
                        },
                    )
                }
            }
        }
    }
}

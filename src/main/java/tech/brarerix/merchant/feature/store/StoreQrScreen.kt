/*
 * Renders a store QR-code screen that loads scan analytics, lets the user pick a scan intent and
 * generates a QR image through MerchantConsoleApi. All state lives in remembered Compose variables
 * that two local functions change from coroutines launched in the composition scope. On first
 * entry, analytics load once, and a QR is generated at the same time when a positive coupon id was
 * passed in. The body shows a full-screen spinner or error pane only while neither analytics nor a
 * QR exists, and the full content after that.
 */
package tech.brarerix.merchant.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.StoreQrAnalytics
import tech.brarerix.merchant.core.models.StoreQrCreateBody
import tech.brarerix.merchant.core.models.StoreQrResponse
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * Pairs of the intent value sent to the server and its chip label, shown in this order; the
 * empty-string option is sent as null because generate() maps blank intents with ifBlank.
 */
private val IntentOptions = listOf(
    "walk_in" to "散客",
    "book" to "预约",
    "member" to "会员",
    "waitlist" to "候补",
    "" to "通用",
)

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun StoreQrScreen(
    api: MerchantConsoleApi,
    onBack: () -> Unit,
    initialIntent: String? = null,
    initialCouponId: Int? = null,
) {
    // Starts true, so the first frame shows the spinner before reloadAnalytics has even launched.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var generating by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // Unknown intents fall back to walk_in; "coupon" is accepted although it has no chip
    var intent by remember {
        mutableStateOf(
            initialIntent?.takeIf { it in listOf("walk_in", "book", "member", "waitlist", "", "coupon") } ?: "walk_in",
        )
    }
    // Seeded from the caller and sent with every generate(); every chip tap clears it, because no
    // option in IntentOptions has the value "coupon".
    var couponId by remember { mutableStateOf(initialCouponId) }
    var qr by remember { mutableStateOf<StoreQrResponse?>(null) }
    var analytics by remember { mutableStateOf<StoreQrAnalytics?>(null) }
    val scope = rememberCoroutineScope()

    // Launches a new coroutine on each call; a failure records only the error text, so analytics
    // from an earlier success stay on screen.
    fun reloadAnalytics() {
        scope.launch {
            loading = true
            error = null
            runCatching { api.storeQrAnalytics() }
                .onSuccess { analytics = it }
                .onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }

    // Builds the request from the current intent and couponId at launch time with a fixed width of
    // 430; a failure sets only message and keeps the previous qr.
    fun generate() {
        scope.launch {
            generating = true
            message = null
            runCatching {
                api.createStoreQrcode(
                    StoreQrCreateBody(
                        intent = intent.ifBlank { null },
                        width = 430,
                        couponId = couponId,
                    ),
                )
            }.onSuccess {
                qr = it
                message = "已生成"
            }.onFailure { message = it.message ?: "生成失败" }
            generating = false
        }
    }

    // Keyed on Unit, so it runs once per entry into the composition; both calls launch their own
    // coroutines, so the analytics load and the first generation run at the same time.
    LaunchedEffect(Unit) {
        reloadAnalytics()
        // Auto-generation needs a positive id; for example, initialCouponId of 0 or null loads
        // only analytics.
        if (initialCouponId != null && initialCouponId > 0) {
            generate()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("门店码") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
                actions = { TextButton(onClick = ::reloadAnalytics) { Text("刷新") } },
            )
        },
    ) { padding ->
        when {
            // The spinner replaces content only while nothing has loaded; for example, if generate
            // finishes first, qr is non-null and the content shows even though loading is still
            // true.
            loading && analytics == null && qr == null -> BoxLoading(Modifier.padding(padding))
            // Reached only when loading is false and nothing exists; the retry lambda starts
            // reloadAnalytics again.
            error != null && analytics == null && qr == null -> ErrorPane(error!!, Modifier.padding(padding)) { reloadAnalytics() }
            else -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("扫码意图", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A chip shows as selected only on an exact match, so when intent is
                        // "coupon" no chip is selected.
                        IntentOptions.forEach { (value, label) ->
                            FilterChip(
                                selected = intent == value,
                                onClick = {
                                    intent = value
                                    if (value != "coupon") couponId = null
                                },
                                label = { Text(label) },
                            )
                        }
                    }
                    // The !! is required because Kotlin cannot smart-cast a delegated var after
                    // the null check.
                    if (couponId != null && couponId!! > 0) {
                        Text(
                            "优惠券 ID：${couponId}",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    // Disabled while a generation is running, so repeated taps cannot start
                    // overlapping create requests.
                    TextButton(onClick = ::generate, enabled = !generating) {
                        Text(if (generating) "生成中…" else "生成二维码")
                    }

                    // The base64 payload is wrapped in a PNG data URI so Coil's AsyncImage can
                    // decode it without a network fetch.
                    val imgB64 = qr?.imageBase64
                    if (!imgB64.isNullOrBlank()) {
                        AsyncImage(
                            model = "data:image/png;base64,$imgB64",
                            contentDescription = "门店码",
                            modifier = Modifier.size(220.dp),
                            contentScale = ContentScale.Fit,
                        )
                        qr?.intentLabel?.takeIf { it.isNotBlank() }?.let {
                            Text(it, style = MaterialTheme.typography.bodyMedium)
                        }
                        qr?.scene?.takeIf { it.isNotBlank() }?.let {
                            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f))
                        }
                    } else if (qr != null) {
                        Text(
                            "服务端未返回 image_base64，请在微信小程序或 Web 端查看二维码。",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                        )
                    }

                    Card(modifier = Modifier.fillMaxWidth()) {
                        // Gets analytics even when null, which happens when a QR has been
                        // generated before analytics have loaded.
                        AnalyticsCard(analytics)
                    }
                    // Shows the result of the last generate() call; it is cleared each time a new
                    // generation starts.
                    message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                }
            }
        }
    }
}

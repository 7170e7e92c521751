package tech.brarerix.merchant

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kotlinx.coroutines.flow.MutableStateFlow
import tech.brarerix.merchant.core.deeplink.MerchantDeepLink
import tech.brarerix.merchant.core.deeplink.MerchantDeepLinkParser
import tech.brarerix.merchant.ui.theme.BrarerixMerchantTheme

/**
 * The app's single activity. A brarerix-merchant:// link or a push tap (extras "type" and
 * "order_id") lands in [deepLinkFlow], which the main shell routes and then clears.
 */
class MainActivity : ComponentActivity() {
    val deepLinkFlow = MutableStateFlow<MerchantDeepLink?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as MerchantApplication).container
        // A recreated activity has routed its launch link already.
        if (savedInstanceState == null) deepLinkFlow.value = deepLinkOf(intent)
        setContent {
            BrarerixMerchantTheme {
                MainActivityOnCreateSurface(this, container).Content()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        deepLinkOf(intent)?.let { deepLinkFlow.value = it }
    }

    private fun deepLinkOf(intent: Intent?): MerchantDeepLink? {
        if (intent == null) return null
        return MerchantDeepLinkParser.parse(intent.data)
            ?: MerchantDeepLinkParser.fromPushType(
                intent.getStringExtra("type"),
                intent.getStringExtra("order_id")?.toIntOrNull(),
            )
    }
}

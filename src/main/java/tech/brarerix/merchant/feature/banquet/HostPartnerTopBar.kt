/*
 * Draws the top app bar for the host-partner screen, with a back button and a text action that
 * reruns the shared reload. The bar reads none of the state it receives. It only forwards the
 * scope, the API and the eight mutable holders to reloadHostPartner, which keeps the reload
 * writing into the same state objects the rest of the screen observes.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantHostBinding
import tech.brarerix.merchant.core.models.MerchantHostOrder
import tech.brarerix.merchant.core.models.MerchantHostSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HostPartnerTopBar(onBack: () -> Unit,
                              scope: CoroutineScope,
                              api: MerchantConsoleApi,
                              loading: MutableState<Boolean>,
                              error: MutableState<String?>,
                              bindings: MutableState<List<MerchantHostBinding>>,
                              orders: MutableState<List<MerchantHostOrder>>,
                              tab: MutableState<Int>,
                              search: MutableState<String>,
                              catalog: MutableState<List<MerchantHostSummary>>) {
    TopAppBar(title = { Text("\u6109\u5546\u5bf9\u63a5") }, navigationIcon = {
        IconButton(onClick = onBack) {
            Icon(
                Icons.Default.ArrowBack,
                contentDescription = "\u8fd4\u56de"
            )
        }
    }, actions = {
        TextButton(onClick = { scope.reloadHostPartner(api, loading, error, bindings, orders, tab, search, catalog) }) {
            Text("\u5237\u65b0")
        }
    }
    )
}

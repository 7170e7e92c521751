/*
 * Supplies a retry action for a row: a text button whose click passes the coroutine scope, the api
 * and all five state holders to reload in one call.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * It returns a RowScope lambda instead of drawing directly, so the caller decides which row hosts
 * the button and when it appears.
 */
@Composable
internal fun TrafficScreenReloadAction(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    itemsState: MutableState<List<TrafficPlacement>>,
    productsState: MutableState<List<TrafficProduct>>,
    servicesState: MutableState<List<MerchantServiceItem>>,
): @Composable RowScope.() -> Unit = {
    // The click handler is rebuilt only when the scope or the api changes.
    TextButton(onClick = remember(scope, api) { { reload(scope, loadingState, errorState, api, itemsState, productsState, servicesState) } }) {
        Text("重试")
    }
}

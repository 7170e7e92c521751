/*
 * Sends one ingredient's stock change to the console API and updates screen state from the
 * outcome: success clears the adjust target, sets a confirmation message and reloads ingredients,
 * while failure shows the error's message.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.IngredientRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

private suspend fun adjustIngredientStock(
    api: MerchantConsoleApi,
    record: IngredientRecord,
    delta: MutableState<String>,
    adjustTarget: MutableState<IngredientRecord?>,
    message: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    deductOnServe: MutableState<Boolean>,
    ingredients: MutableState<List<IngredientRecord>>,
) {
    // The delta goes out as trimmed text without being parsed here, and any exception the call
    // throws is routed to the failure branch.
    runCatching { api.adjustIngredientStock(record.id, delta.value.trim()) }
        .onSuccess {
            adjustTarget.value = null
            message.value = "库存已更新"
            reloadIngredients(scope, loading, error, api, deductOnServe, ingredients)
        }
        .onFailure { message.value = it.message }
}

/*
 * Builds a click handler that stores the given product in creatingState when called.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.TrafficProduct

internal fun ProductCreateClick(
    product: TrafficProduct,
    creatingState: MutableState<TrafficProduct?>,
): () -> Unit = { creatingState.value = product }

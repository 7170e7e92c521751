/*
 * Draws a service's name as row text, with a check-mark prefix when that service is the one
 * currently selected.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.MerchantServiceItem

private class ServiceLabel(
  private val service: MerchantServiceItem,
  private val serviceId: MutableState<Int?>,
) : @Composable (RowScope.() -> Unit) {
  @Composable
  override fun invoke(textButton: RowScope) {
    // Reading serviceId.value here makes the label recompose when the selection changes. For
    // example, if the selection is 5 and service.id is 5, it shows "✓ " plus the name.
    Text(
      (if (serviceId.value == service.id) "✓ " else "") + service.displayName,
    )
  }
}

/*
 * Draws one host order row of a lazy list as a full-width Card whose content comes from
 * hostOrderCardContent.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import tech.brarerix.merchant.core.models.MerchantHostOrder

internal class HostOrderItem(
    private val items: List<MerchantHostOrder>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        // Throws when index is outside items, so items must match the list's item count.
        val item = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            content = { hostOrderCardContent(item) }
        )
    }
}

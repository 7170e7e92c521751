/*
 * Renders one coupon row for a lazy list: the index picks a record from items, and that record is
 * shown inside a full-width Card. The LazyItemScope receiver is not used, so only the index
 * decides what is drawn.
 */
package tech.brarerix.merchant.feature.loyalty

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import tech.brarerix.merchant.core.models.LoyaltyCouponRecord

private class LoyaltyCouponItem(
    private val items: List<LoyaltyCouponRecord>,
    private val canEdit: Boolean,
    private val showCouponEdit: MutableState<Boolean>,
) : @Composable LazyItemScope.(index: Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        Card(
            modifier =
                Modifier.fillMaxWidth().clickable(enabled = canEdit) {
                    // Runs only when canEdit is true; otherwise the card is still drawn but
                    // ignores taps.
                    onCouponClick(item, showCouponEdit)
                },
        ) { LoyaltyCouponContent(item) }
    }
}

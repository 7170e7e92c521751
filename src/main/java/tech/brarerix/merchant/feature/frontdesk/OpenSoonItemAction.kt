package tech.brarerix.merchant.feature.frontdesk

import tech.brarerix.merchant.core.models.FrontdeskSoonItem

// Opens the order behind a soon-due front desk item.
internal class OpenSoonItemAction(
    private val onOpenOrder: (Int) -> Unit,
    private val item: FrontdeskSoonItem,
) : () -> Unit {
    /**
     * Only the item's orderId reaches the callback.
     */
    override fun invoke() {
        onOpenOrder(item.orderId)
    }
}

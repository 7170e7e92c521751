/*
 * Wraps a cancel callback and one print-queue job into a no-argument action.
 */
package tech.brarerix.merchant.feature.kitchen

import tech.brarerix.merchant.core.models.KitchenPrintQueueItem

internal class CancelPrintJobAction(
    private val onCancel: (KitchenPrintQueueItem) -> Unit,
    private val job: KitchenPrintQueueItem,
) : Function0<Unit> {
    override fun invoke() = onCancel(job)
}

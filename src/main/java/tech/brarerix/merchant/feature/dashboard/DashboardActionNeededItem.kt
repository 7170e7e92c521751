/*
 * Shows the dashboard's action-needed block: a dimmed empty-state message when hasActionNeeded is
 * false, otherwise a column with a row for each non-zero count among pending confirmations,
 * reviews and waitlist entries. The confirm and review rows do not navigate themselves. They write
 * into the two MutableState holders passed in, clearing the focused order id and then setting an
 * inbox kind, so whatever reads those states opens the matching inbox. The waitlist row just calls
 * its callback.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.models.InboxSummary

/**
 * hasActionNeeded alone picks the branch, so if it is true while all three counts are zero, the
 * column renders with no rows.
 */
internal class DashboardActionNeededItem(
    private val hasActionNeeded: Boolean,
    private val inbox: InboxSummary,
    private val review: Int,
    private val waitlist: Int,
    private val onOpenWaitlist: () -> Unit,
    private val inboxFocusOrderId: MutableState<Int?>,
    private val inboxKind: MutableState<DashboardInboxKind?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        if (!hasActionNeeded) {
            Text(
                text = stringResource(R.string.dash_action_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (inbox.pendingConfirm > 0) {
                    BossActionRow(
                        stringResource(R.string.kpi_pending),
                        inbox.pendingConfirm.toString(),
                        {
                            // Clearing the focused order first means an order focused by an
                            // earlier tap doesn't carry over, and the inbox opens without one
                            // order preselected.
                            inboxFocusOrderId.value = null
                            inboxKind.value = DashboardInboxKind.Confirm
                        },
                    )
                }
                if (review > 0) {
                    val title = stringResource(R.string.kpi_review)
                    val value = review.toString()
                    // The hint takes the reschedule and refund counts as format arguments: with 2
                    // reschedules and 1 refund it is formatted with 2 and 1.
                    val hint = stringResource(R.string.kpi_review_hint, inbox.pendingReschedule, inbox.pendingRefund)
                    BossActionRow(
                        title,
                        value,
                        {
                            // Both kinds pending opens the combined review inbox
                            val firstKind = when {
                                // With 2 reschedules and 3 refunds this picks Review. With 2 and 0
                                // it picks Reschedule, and with 0 and 3 it picks Refund. The else
                                // also yields Refund when both are 0 but review is still positive.
                                inbox.pendingReschedule > 0 && inbox.pendingRefund > 0 -> DashboardInboxKind.Review
                                inbox.pendingReschedule > 0 -> DashboardInboxKind.Reschedule
                                else -> DashboardInboxKind.Refund
                            }
                            inboxFocusOrderId.value = null
                            inboxKind.value = firstKind
                        },
                        hint,
                    )
                }
                // Unlike the rows above, this one passes its callback straight through rather than
                // writing the shared inbox state.
                if (waitlist > 0) {
                    BossActionRow(
                        stringResource(R.string.dash_closeout_waitlist),
                        waitlist.toString(),
                        onOpenWaitlist,
                    )
                }
            }
        }
    }
}

/*
 * Builds the body lambda for the dashboard screen from state holders that the caller owns. Each
 * run of the returned lambda reads the loading, payload and error state and shows one of four
 * things: a skeleton, an error pane with retry, nothing, or a lazy list of sections. Access flags
 * and inbox counts decide which sections appear. Retry calls dashboardReload with the same
 * holders, so this lambda recomposes when the reload writes them. Order rows route taps to
 * onOpenOrder and to the inbox focus state.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.models.DashboardPayload
import tech.brarerix.merchant.core.models.FrontdeskTodayPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter
import tech.brarerix.merchant.ui.MerchantDashboardSkeleton
import tech.brarerix.merchant.ui.OrderCompactRow
import tech.brarerix.merchant.ui.theme.MerchantSpacing

/**
 * The function returns a lambda instead of drawing directly, so the state reads happen when the
 * lambda composes and not when the factory is called.
 */
@Composable
internal fun DashboardPaddingContent(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    onOpenWaitlist: () -> Unit,
    onOpenFinance: () -> Unit,
    onOpenReports: () -> Unit,
    onOpenFrontdesk: () -> Unit,
    onOpenOrdersFilter: (OrdersFilter, OrdersDisplayMode) -> Unit,
    onOpenOrder: (Int) -> Unit,
    onOpenWalkIn: (Int?, String) -> Unit,
    loadingState: MutableState<Boolean>,
    payloadState: MutableState<DashboardPayload?>,
    errorState: MutableState<String?>,
    frontdeskState: MutableState<FrontdeskTodayPayload?>,
    unreadState: MutableIntState,
    pendingReleaseCountState: MutableIntState,
    walkInOverstayCountState: MutableIntState,
    inboxFocusOrderIdState: MutableState<Int?>,
    inboxKindState: MutableState<DashboardInboxKind?>,
): @Composable (PaddingValues) -> Unit {
    return { pad ->
        val loading = loadingState.value
        val payload = payloadState.value
        val error = errorState.value
        when {
            // The skeleton shows only while nothing is cached. A reload that runs while a payload
            // exists keeps showing the old list.
            loading && payload == null -> {
                MerchantDashboardSkeleton(
                    modifier = Modifier.padding(pad),
                )
            }

            // The error pane shows only when there is no payload. An error during a reload that
            // already has a payload falls through to the list. Retry passes every holder so the
            // reload results land where this lambda reads them.
            error != null && payload == null -> {
                ErrorPane(
                    message = error,
                    modifier = Modifier.padding(pad),
                    onRetry = {
                        dashboardReload(
                            scope = scope,
                            access = access,
                            loadingState = loadingState,
                            errorState = errorState,
                            api = api,
                            payloadState = payloadState,
                            frontdeskState = frontdeskState,
                            unreadState = unreadState,
                            pendingReleaseCountState = pendingReleaseCountState,
                            walkInOverstayCountState = walkInOverstayCountState,
                        )
                    },
                )
            }

            // When the screen is not loading, has no error and has no payload yet, nothing is
            // drawn.
            payload == null -> {}

            else -> {
                // Past the earlier branches the payload is known to be non-null, so p can be used
                // without checks.
                val p = payload
                val inbox = p.inbox
                val reviewCount =
                    inbox.pendingReschedule + inbox.pendingRefund
                // The waitlist count takes the larger of the inbox and front desk figures. For
                // example, inbox 2 and front desk 5 gives 5. When front desk data is null, the
                // inbox figure is used.
                val waitlistCount =
                    maxOf(inbox.waitlistPending, frontdeskState.value?.waitlist?.pending ?: 0)
                // Anything still waiting for confirmation, a request decision or the waitlist
                val hasPending =
                    inbox.pendingConfirm > 0 || reviewCount > 0 || waitlistCount > 0
                // A null monthly balance is treated as 0.0, so the money and closeout sections
                // always get a number.
                val monthDue = p.statistics.monthBalanceDueTotal ?: 0.0
                val soonItems = frontdeskState.value?.startingSoon.orEmpty()
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(pad),
                    contentPadding = PaddingValues(MerchantSpacing.CardPadding),
                    verticalArrangement = Arrangement.spacedBy(MerchantSpacing.Section),
                ) {
                    item {
                        DashboardSummaryItem(p, inbox)(this)
                    }
                    // The action-needed section shows when anything is pending. It also always
                    // shows when the closeout home is off. With the closeout home on and nothing
                    // pending, the header and the section are both hidden.
                    if (hasPending || !access.showsCloseoutHome) {
                        item {
                            DashboardScreenSingletons.SectionHeaderNextItem()
                        }
                        item {
                            DashboardActionNeededItem(
                                hasActionNeeded = hasPending,
                                inbox = inbox,
                                review = reviewCount,
                                waitlist = waitlistCount,
                                onOpenWaitlist = onOpenWaitlist,
                                inboxFocusOrderId = inboxFocusOrderIdState,
                                inboxKind = inboxKindState,
                            )(this)
                        }
                    }
                    // The money section depends only on the access flag, not on the payload
                    // contents.
                    if (access.showsBossMoneyHome) {
                        item { DashboardScreenSingletons.SectionMoneyItem() }
                        item {
                            BossMoneyItem(
                                data = p,
                                access = access,
                                onOpenFinance = onOpenFinance,
                                onOpenReports = onOpenReports,
                                onOpenFrontdesk = onOpenFrontdesk,
                                balanceDue = monthDue,
                                onOpenOrdersFilter = onOpenOrdersFilter,
                            )(this)
                        }
                    }
                    // The front desk header and rows appear only when at least one starting-soon
                    // entry exists.
                    if (soonItems.isNotEmpty()) {
                        item {
                            FrontdeskHeaderItem(onOpenFrontdesk)
                        }
                        // At most six starting-soon rows are listed. Keys must be unique across
                        // the whole LazyColumn, and the "soon-" prefix keeps these keys apart from
                        // the recent order keys, so orderId 42 becomes "soon-42".
                        val soonTake = soonItems.take(6)
                        items(
                            count = soonTake.size,
                            key = { idx -> "soon-${soonTake[idx].orderId}" },
                            itemContent = { idx ->
                                DashboardFrontdeskItem(soonTake) { onOpenOrder(it.orderId) }.Content(this, idx)
                            },
                        )
                    }
                    // The closeout section receives the full starting-soon list, not the six-item
                    // slice used above.
                    if (access.showsCloseoutHome) {
                        item { CloseoutSummaryHeader(access) }
                        item {
                            DashboardCloseoutContent(
                                access = access,
                                balanceDue = monthDue,
                                waitlist = waitlistCount,
                                hasActionNeeded = hasPending,
                                pendingReleaseCount = pendingReleaseCountState,
                                walkInOverstayCount = walkInOverstayCountState,
                                soon = soonItems,
                                data = p,
                                onOpenOrdersFilter = onOpenOrdersFilter,
                                onOpenWaitlist = onOpenWaitlist,
                                onOpenWalkIn = onOpenWalkIn,
                            )(this)
                        }
                    }
                    // The order actions item is always added, whatever the access flags or counts.
                    item {
                        OrderActionsItem(
                            inbox = inbox,
                            access = access,
                            review = reviewCount,
                            soon = soonItems,
                            data = p,
                            onOpenOrdersFilter = onOpenOrdersFilter,
                            onOpenFrontdesk = onOpenFrontdesk,
                        ).Content(this)
                    }
                    item { DashboardScreenSingletons.SectionListItem() }
                    // An empty recent order list shows a single placeholder item in place of rows.
                    if (p.recentOrders.isEmpty()) {
                        item { DashboardScreenSingletons.EmptyRecentItem() }
                    } else {
                        val recentOrders = p.recentOrders
                        // Rows are keyed by order id, so a row keeps its state when the list
                        // reorders. Compose rejects duplicate keys in one lazy list, so repeated
                        // ids would fail here.
                        items(
                            count = recentOrders.size,
                            key = { idx -> recentOrders[idx].id },
                        ) { idx ->
                            val o = recentOrders[idx]
                            // The click handler is remembered and keyed on the callback and the
                            // order, so it is rebuilt only when either one changes.
                            val focusClick = remember(onOpenOrder, o) { DashboardOrderClick(onOpenOrder, o) }
                            OrderCompactRow(
                                order = o,
                                modifier = Modifier.clickable(onClick = focusClick),
                                onAction = remember(o, onOpenOrder) {
                                    // The row action goes through the inbox router, which receives
                                    // the order, the open callback and both inbox focus holders.
                                    DashboardInboxRouter(o, onOpenOrder, inboxFocusOrderIdState, inboxKindState)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

package tech.brarerix.merchant.feature.loyalty

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.LoyaltyCouponRecord
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyOverview
import tech.brarerix.merchant.core.models.LoyaltyProgramRecord
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// Loyalty screen: tabs for overview, tiers, coupons and program, each loaded by reload()
// for the selected tab, with any failure shown as an error line.
@Composable
fun LoyaltyScreen(
    activity: Activity,
    api: MerchantConsoleApi,
    modifier: Modifier = Modifier,
) {
    // Indices 0 to 3 must follow the order of TABS and the when branches below.
    var tabIndex by remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // overview tab
    var overview by remember { mutableStateOf(LoyaltyOverview()) }
    var search by remember { mutableStateOf("") }
    var customers by remember { mutableStateOf<List<LoyaltyCustomer>>(emptyList()) }

    // tiers tab
    var tiers by remember { mutableStateOf<List<LoyaltyTierConfigRecord>>(emptyList()) }
    var tierDialog by remember { mutableStateOf(false) }
    var editingTier by remember { mutableStateOf<LoyaltyTierConfigRecord?>(null) }

    // coupons tab
    var coupons by remember { mutableStateOf<List<LoyaltyCouponRecord>>(emptyList()) }
    var couponDialog by remember { mutableStateOf(false) }
    var editingCoupon by remember { mutableStateOf<LoyaltyCouponRecord?>(null) }

    // program tab
    var program by remember { mutableStateOf(LoyaltyProgramRecord()) }
    var programEdit by remember { mutableStateOf<LoyaltyProgramRecord?>(null) }

    // manage overlay
    var manageCustomer by remember { mutableStateOf<LoyaltyCustomer?>(null) }

    // SupervisorJob keeps one failed launch from cancelling the scope, so later reloads still run.
    // Main dispatcher keeps the state writes on the main thread.
    val scope = remember { CoroutineScope(SupervisorJob() + Dispatchers.Main) }

    // Loads the data of the currently selected tab.
    fun reload() {
        scope.launch {
            // Clears the previous failure so a successful retry shows no stale error.
            loading = true; error = null
            try {
                // Reads tabIndex when the coroutine runs, so only the selected tab's data is
                // fetched and the other tabs keep their last values.
                when (tabIndex) {
                    0 -> {
                        // Overview comes first. If it throws, customers is not requested and the
                        // old list stays.
                        overview = api.loyaltyOverview()
                        // A blank or whitespace-only search is sent as null, meaning no filter.
                        // Typing only updates search; the new text is used at the next reload.
                        val res = api.loyaltyCustomers(search = search.trim().ifBlank { null })
                        customers = res.items
                    }
                    1 -> { tiers = api.loyaltyTiersAdmin() }
                    2 -> { coupons = api.loyaltyCoupons() }
                    3 -> { program = api.loyaltyProgram() }
                }
            } catch (e: Throwable) {
                // Fixed fallback text for exceptions without a message.
                error = e.message ?: "加载失败"
            } finally { loading = false }
        }
    }

    // Runs on first composition and on every tab change. reload() launches in its own scope, so a
    // load already started carries on after the key changes.
    LaunchedEffect(tabIndex) { reload() }

    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            TabRow(selectedTabIndex = tabIndex) {
                TABS.forEachIndexed { i, label ->
                    Tab(selected = tabIndex == i, onClick = { tabIndex = i }, text = { Text(label) })
                }
            }

            Column(Modifier.weight(1f).padding(12.dp)) {
                if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

                when (tabIndex) {
                    0 -> OverviewTab(overview, search = search, customers = customers,
                        onSearch = { search = it },
                        onRefresh = { reload() },
                        onManage = { manageCustomer = it })

                    1 -> TiersTab(tiers,
                        onRefresh = { reload() },
                        onNew = { editingTier = null; tierDialog = true },
                        onEdit = { editingTier = it; tierDialog = true })

                    2 -> CouponsTab(coupons,
                        onRefresh = { reload() },
                        onNew = { editingCoupon = null; couponDialog = true },
                        onEdit = { editingCoupon = it; couponDialog = true })

                    3 -> ProgramTab(program,
                        onRefresh = { reload() },
                        onEdit = { programEdit = it })
                }
            }
        }

        // ── tier dialog ────────────────────────────────────────────────────
        if (tierDialog) {
            // The Boolean reports whether something was saved. The dialog closes either way, but
            // reload happens only on true.
            TierDialog(editingTier, api) {
                tierDialog = false
                if (it) reload()
            }
        }

        // ── coupon dialog ──────────────────────────────────────────────────
        if (couponDialog) {
            CouponDialog(editingCoupon, api) {
                couponDialog = false
                if (it) reload()
            }
        }

        // ── program edit ─────────────────────────────────────────────────
        programEdit?.let { prog ->
            ProgramEditDialog(prog, api) {
                programEdit = null
                if (it) reload()
            }
        }

        // ── manage overlay ────────────────────────────────────────────────
        manageCustomer?.let { c ->
            ManageOverlay(c, api, onDismiss = { manageCustomer = null }, onSuccess = { manageCustomer = null; reload() })
        }
    }
}

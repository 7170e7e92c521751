package tech.brarerix.merchant.feature.loyalty

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.LoyaltyCouponRecord
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyOverview
import tech.brarerix.merchant.core.models.LoyaltyProgramRecord
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * The order of these tabs must match the tabIndex branches in reload() and in the body below (0,
 * 1, 2, and everything else).
 */
private val AdminTabs = listOf(
    "\u4f1a\u5458",
    "\u7b49\u7ea7",
    "\u4f18\u60e0\u5238",
    "\u89c4\u5219",
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoyaltyScreen(
    api: MerchantConsoleApi,
    onBack: () -> Unit,
    canEdit: Boolean = false,
    canAdjust: Boolean = false,
    initialCustomerId: Int? = null,
) {
    var tabIndex by remember { mutableIntStateOf(0) }
    var search by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    var overview by remember { mutableStateOf<LoyaltyOverview?>(null) }
    var customers by remember { mutableStateOf(listOf<LoyaltyCustomer>()) }
    var tiers by remember { mutableStateOf(listOf<LoyaltyTierConfigRecord>()) }
    var coupons by remember { mutableStateOf(listOf<LoyaltyCouponRecord>()) }
    var program by remember { mutableStateOf<LoyaltyProgramRecord?>(null) }
    var showCreate by remember { mutableStateOf(false) }
    var showTierEdit by remember { mutableStateOf<LoyaltyTierConfigRecord?>(null) }
    var showCouponEdit by remember { mutableStateOf<LoyaltyCouponRecord?>(null) }
    var manageTarget by remember { mutableStateOf<LoyaltyCustomer?>(null) }
    val scope = rememberCoroutineScope()

    // Loads the data shown on the selected tab.
    fun reload() {
        scope.launch {
            loading = true
            error = null
            try {
                when (tabIndex) {
                    0 -> {
                        overview = api.loyaltyOverview()
                        // Changing the search text does not trigger a load by itself. Only the
                        // refresh actions call reload() with the current text.
                        customers = api.loyaltyCustomers(search)
                    }
                    1 -> tiers = api.loyaltyTiers()
                    2 -> coupons = api.loyaltyCoupons()
                    else -> program = api.loyaltyProgram()
                }
            } catch (e: Exception) {
                // A fallback text is used when the exception carries no message, so the error pane
                // never receives null.
                error = e.message ?: "加载失败"
            }
            // loading is cleared after both success and caught failure, but only after the tab's
            // data has been assigned.
            loading = false
        }
    }

    // reload() launches in the screen's scope, not in this effect's scope. A load started for the
    // previous tab is therefore not cancelled when the tab changes.
    LaunchedEffect(tabIndex) { reload() }
    // Opens the manage dialog for the requested customer, fetching it when it isn't in the loaded list.
    LaunchedEffect(initialCustomerId, customers) {
        val targetId = initialCustomerId ?: return@LaunchedEffect
        // The let returns Unit when a match is found, so a non-null result means manageTarget was
        // set from the loaded list and no fetch is needed.
        if (customers.firstOrNull { it.id == targetId }?.let { manageTarget = it } != null) return@LaunchedEffect
        // If the fetch fails, nothing is opened and no message is shown.
        runCatching { api.loyaltyCustomerDetail(targetId) }.onSuccess { manageTarget = it }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("会员管理") },
                navigationIcon = { TextButton(onClick = onBack) { Text("返回") } },
                actions = {
                    if (canEdit) {
                        // The add button does nothing on the last tab, because the when has no
                        // branch for it.
                        TextButton(onClick = {
                            when (tabIndex) {
                                0 -> showCreate = true
                                // An id of 0 marks a new, unsaved draft. The edit dialog checks
                                // for it to choose its title, and the draft is sent through the
                                // same upsert call as existing tiers.
                                1 -> showTierEdit = LoyaltyTierConfigRecord(
                                    id = 0,
                                    key = "",
                                    name = "",
                                    nameZh = "",
                                    sortOrder = 0,
                                    pointsThreshold = 0,
                                    discountPct = null,
                                    membershipFee = java.math.BigDecimal.ZERO,
                                    md5Page = null,
                                    extraRightsZh = "",
                                    isEnabled = true,
                                    isDefault = false,
                                )
                                // A new coupon draft also uses id 0 to signal creation. Its
                                // discountType always starts as "fixed", and the dialog cannot
                                // change it.
                                2 -> showCouponEdit = LoyaltyCouponRecord(
                                    id = 0,
                                    key = "",
                                    name = "",
                                    nameZh = "",
                                    pointsCost = 0,
                                    discountType = "fixed",
                                    discountValue = 0.0,
                                    description = "",
                                    isActive = true,
                                )
                            }
                        }) { Text("新增") }
                    }
                    TextButton(onClick = { reload() }) { Text("刷新") }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            ScrollableTabRow(selectedTabIndex = tabIndex, edgePadding = 12.dp) {
                AdminTabs.forEachIndexed { index, title ->
                    Tab(
                        selected = tabIndex == index,
                        onClick = { tabIndex = index },
                        text = { Text(title) },
                    )
                }
            }
            when {
                // The spinner fills the screen only while nothing from any tab has loaded. Once
                // data for one tab exists, switching tabs shows that tab's current, possibly
                // empty, content while its load runs.
                loading && error == null && overview == null && tiers.isEmpty() && coupons.isEmpty() && program == null ->
                    BoxLoading(Modifier.fillMaxSize())
                // Once any tab's data is loaded, a failed load never replaces the content with
                // this pane. The condition guarantees that error is non-null here.
                error != null && overview == null && tiers.isEmpty() && coupons.isEmpty() && program == null ->
                    ErrorPane(error!!, modifier = Modifier.fillMaxSize(), onRetry = { reload() })
                else -> when (tabIndex) {
                    0 -> CustomersTab(
                        overview = overview,
                        customers = customers,
                        search = search,
                        onSearch = { search = it },
                        onRefresh = { reload() },
                        message = message,
                        canEdit = canEdit,
                        canAdjust = canAdjust,
                        onManage = { manageTarget = it },
                    )
                    1 -> LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The empty-state row is added before items(), so an empty list shows only
                        // this text.
                        if (tiers.isEmpty()) {
                            item { Text("暂无等级") }
                        }
                        // Keys come from id. Two records with the same id would make LazyColumn
                        // throw, because item keys must be unique.
                        items(tiers, key = { it.id }) { tier ->
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // The Chinese name is preferred, then the plain name, then an
                                    // empty string, so a tier with neither still renders a row.
                                    Text(tier.nameZh ?: tier.name ?: "", fontWeight = FontWeight.SemiBold)
                                    Text("所需积分 ${tier.pointsThreshold ?: 0}")
                                }
                                if (canEdit) {
                                    TextButton(onClick = { showTierEdit = tier }) { Text("编辑") }
                                }
                            }
                        }
                    }
                    2 -> LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        if (coupons.isEmpty()) {
                            item { Text("暂无优惠券") }
                        }
                        items(coupons, key = { it.id }) { coupon ->
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(coupon.nameZh ?: coupon.name ?: "", fontWeight = FontWeight.SemiBold)
                                    Text("减免 ${coupon.discountValue ?: 0.0}")
                                }
                                if (canEdit) {
                                    TextButton(onClick = { showCouponEdit = coupon }) { Text("编辑") }
                                }
                            }
                        }
                    }
                    else -> {
                        // Copied to a local val so the null check below can smart-cast it. The
                        // delegated var program cannot be smart-cast.
                        val current = program
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            if (current == null) {
                                Text("无法加载会员规则")
                            } else {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("启用会员计划", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                    Switch(
                                        checked = current.isEnabled,
                                        onCheckedChange = { enabled ->
                                            if (canEdit) {
                                                // The switch is controlled by current.isEnabled. It
                                                // only flips once the server returns the updated
                                                // program, and on failure it stays where it was.
                                                scope.launch {
                                                    runCatching { api.setLoyaltyActive(enabled) }
                                                        .onSuccess { program = it }
                                                        .onFailure { message = it.message }
                                                }
                                            }
                                        },
                                        enabled = canEdit,
                                    )
                                }
                                Text("消费积分：每元 ${current.pointsRules?.earn?.perYuan ?: "—"}")
                                Text("抵扣：每元 ${current.pointsRules?.spend?.pointsPerYuan ?: "—"} 积分")
                                Text("开卡赠送 ${current.pointsRules?.enrollmentBonus ?: 0}")
                                // The shared message appears here and on the customers tab.
                                // Messages set by dialogs opened from other tabs stay unseen until
                                // one of those tabs is shown.
                                message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                            }
                        }
                    }
                }
            }
        }
    }

    if (showCreate) {
        // These fields are remembered inside the if, so they reset every time the dialog is closed
        // and opened again.
        var phone by remember { mutableStateOf("") }
        var name by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreate = false },
            title = { Text("新增会员") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(value = phone, onValueChange = { phone = it }, label = { Text("注册手机号") }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("姓名（可选）") }, modifier = Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                TextButton(
                    enabled = phone.isNotBlank(),
                    onClick = {
                        scope.launch {
                            runCatching {
                                // The phone is trimmed before sending, and a blank name is sent as
                                // null instead of an empty string.
                                api.registerLoyaltyCustomer(phone.trim(), name.trim().ifBlank { null })
                            }.onSuccess {
                                showCreate = false
                                message = "已保存"
                                // reload() fetches data for the selected tab only, so a save here
                                // refreshes the overview and customer list only while tab 0 is
                                // showing.
                                reload()
                            }.onFailure { message = it.message ?: "保存失败" }
                        }
                    },
                ) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { showCreate = false }) { Text("取消") } },
        )
    }

    showTierEdit?.let { draft ->
        var nameZh by remember(draft.id) { mutableStateOf(draft.nameZh ?: draft.name ?: "") }
        var pointsThreshold by remember(draft.id) { mutableStateOf((draft.pointsThreshold ?: 0).toString()) }
        AlertDialog(
            onDismissRequest = { showTierEdit = null },
            title = { Text(if (draft.id == 0) "新增等级" else "编辑等级") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = nameZh, onValueChange = { nameZh = it }, label = { Text("等级名称") }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(
                        value = pointsThreshold,
                        onValueChange = { pointsThreshold = it },
                        label = { Text("所需积分") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        val updated = draft.copy(
                            nameZh = nameZh.trim(),
                            pointsThreshold = pointsThreshold.toIntOrNull() ?: 0,
                        )
                        runCatching { api.upsertLoyaltyTier(updated) }
                            .onSuccess {
                                showTierEdit = null
                                message = "已保存"
                                // Saving refreshes the current tab, so the list shows the saved
                                // tier with its server-assigned values.
                                reload()
                            }
                            .onFailure { message = it.message ?: "保存失败" }
                    }
                }) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { showTierEdit = null }) { Text("取消") } },
        )
    }

    showCouponEdit?.let { draft ->
        var nameZh by remember(draft.id) { mutableStateOf(draft.nameZh ?: draft.name ?: "") }
        var value by remember(draft.id) { mutableStateOf((draft.discountValue ?: 0.0).toString()) }
        AlertDialog(
            onDismissRequest = { showCouponEdit = null },
            title = { Text(if (draft.id == 0) "新增优惠券" else "编辑优惠券") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = nameZh, onValueChange = { nameZh = it }, label = { Text("名称") }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(value = value, onValueChange = { value = it }, label = { Text("减免金额") }, modifier = Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        val updated = draft.copy(
                            nameZh = nameZh.trim(),
                            discountValue = value.toDoubleOrNull() ?: 0.0,
                        )
                        runCatching { api.upsertLoyaltyCoupon(updated) }
                            .onSuccess {
                                showCouponEdit = null
                                message = "已保存"
                                reload()
                            }
                            .onFailure { message = it.message ?: "保存失败" }
                    }
                }) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { showCouponEdit = null }) { Text("取消") } },
        )
    }

    manageTarget?.let { customer ->
        var points by remember(customer.id) { mutableStateOf("") }
        var reason by remember(customer.id) { mutableStateOf("") }
        var payAmount by remember(customer.id) { mutableStateOf("") }
        var giftAmount by remember(customer.id) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { manageTarget = null },
            title = { Text("会员操作 #${customer.id}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // These balances come from the customer record held in manageTarget. They
                    // change only when that record is replaced.
                    Text("当前积分 ${customer.account.pointsBalance} · 储值 ¥${customer.account.storedBalance}")
                    if (canAdjust) {
                        OutlinedTextField(value = points, onValueChange = { points = it }, label = { Text("调整积分（+ / -）") }, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("原因") }, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(value = payAmount, onValueChange = { payAmount = it }, label = { Text("充值金额") }, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(value = giftAmount, onValueChange = { giftAmount = it }, label = { Text("赠送金额") }, modifier = Modifier.fillMaxWidth())
                    }
                }
            },
            confirmButton = {
                Row {
                    // Each action button appears only once its own field has text. Text that does
                    // not parse as a number is sent as a null adjustment.
                    if (canAdjust && points.isNotBlank()) {
                        TextButton(onClick = {
                            scope.launch {
                                runCatching {
                                    api.rechargeAdjustLoyalty(
                                        loyaltyCustomerId = customer.id,
                                        pointsAdjustment = points.toDoubleOrNull(),
                                        pointsReason = reason.trim(),
                                    )
                                }.onSuccess {
                                    // The dialog is switched to the record the server returns, so
                                    // the shown balances update. The id stays the same, so the
                                    // entered field values are kept.
                                    manageTarget = it
                                    message = "已保存"
                                    reload()
                                }.onFailure { message = it.message ?: "保存失败" }
                            }
                        }) { Text("调整积分") }
                    }
                    if (canAdjust && payAmount.isNotBlank()) {
                        TextButton(onClick = {
                            scope.launch {
                                runCatching {
                                    api.rechargeAdjustLoyalty(
                                        loyaltyCustomerId = customer.id,
                                        storedPaidAmount = payAmount.toDoubleOrNull(),
                                        storedGiftAmount = giftAmount.toDoubleOrNull(),
                                    )
                                }.onSuccess {
                                    manageTarget = it
                                    message = "已保存"
                                    reload()
                                }.onFailure { message = it.message ?: "保存失败" }
                            }
                        }) { Text("充值") }
                    }
                }
            },
            dismissButton = { TextButton(onClick = { manageTarget = null }) { Text("取消") } },
        )
    }
}

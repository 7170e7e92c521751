/*
 * Renders a merchant loyalty admin screen with four tabs: customers, tiers, coupons and program
 * rules. Picking a tab changes tabIndex, which triggers the top-level reload; reload fetches only
 * that tab's data in the screen's coroutine scope and writes it into the MutableState holders the
 * composable owns. Each dialog is driven by its own state value: a non-null draft, target or
 * program opens it, and clearing the value closes it. Saves call the API, clear that state, set
 * the shared message and reload. canWrite gates creating and editing, and canAdjust gates points
 * adjustment and recharge.
 */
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.ui.text.input.ImeAction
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.LoyaltyAdjustBody
import tech.brarerix.merchant.core.models.LoyaltyCouponRecord
import tech.brarerix.merchant.core.models.LoyaltyCouponUpsertBody
import tech.brarerix.merchant.core.models.LoyaltyCustomerCreateBody
import tech.brarerix.merchant.core.models.LoyaltyPointsEarnRecord
import tech.brarerix.merchant.core.models.LoyaltyPointsRulesRecord
import tech.brarerix.merchant.core.models.LoyaltyPointsSpendRecord
import tech.brarerix.merchant.core.models.LoyaltyProgramPatchBody
import tech.brarerix.merchant.core.models.LoyaltyRechargeBody
import tech.brarerix.merchant.core.models.LoyaltyTierUpsertBody
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyOverview
import tech.brarerix.merchant.core.models.LoyaltyProgramRecord
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * Tab titles by position. Index 0, 1 and 2 match the branches in the screen and in reload, and
 * index 3 falls to their else branches, so adding a title needs a matching branch in both places.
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
    canWrite: Boolean = false,
    canAdjust: Boolean = false,
    initialDetailCustomerId: Int? = null,
) {
    // The data values are kept both as raw state holders and as delegated properties. The holders
    // are passed to the top-level reload so it can write them, and the delegates are read during
    // composition.
    val tabIndexState = remember { mutableIntStateOf(0) }
    var tabIndex by tabIndexState
    val searchState = remember { mutableStateOf("") }
    var search by searchState
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    // A single status line shared by every save and toggle. It is shown on the customers tab and
    // the rules tab, and it stays until another action replaces it.
    var message by remember { mutableStateOf<String?>(null) }
    val overviewState = remember { mutableStateOf<LoyaltyOverview?>(null) }
    val overview by overviewState
    val customersState = remember { mutableStateOf(listOf<LoyaltyCustomer>()) }
    val customers by customersState
    val tiersState = remember { mutableStateOf(listOf<LoyaltyTierConfigRecord>()) }
    val tiers by tiersState
    val couponsState = remember { mutableStateOf(listOf<LoyaltyCouponRecord>()) }
    val coupons by couponsState
    val programState = remember { mutableStateOf<LoyaltyProgramRecord?>(null) }
    var program by programState
    var showCreate by remember { mutableStateOf(false) }
    // A non-null value both opens the tier dialog and supplies its starting values. A copy with id
    // 0 marks a tier that does not exist yet.
    var showTierEdit by remember { mutableStateOf<LoyaltyTierConfigRecord?>(null) }
    var showCouponEdit by remember { mutableStateOf<LoyaltyCouponRecord?>(null) }
    // Holds the customer whose manage dialog is open. A successful adjustment or recharge replaces
    // it with the customer the API returns, so the balances shown in the dialog update.
    var manageTarget by remember { mutableStateOf<LoyaltyCustomer?>(null) }
    var programEdit by remember { mutableStateOf<LoyaltyProgramRecord?>(null) }
    val scope = rememberCoroutineScope()

    // This local no-argument function is chosen over the eleven-parameter top-level reload by
    // overload resolution. It only forwards this screen's scope and state holders.
    fun reload() {
        reload(scope, loadingState, errorState, api, tabIndexState, overviewState, searchState, customersState, tiersState, couponsState, programState)
    }

    // Runs on first composition and again on every tab change, so each tab fetches its own data
    // when it is shown.
    LaunchedEffect(tabIndex) { reload() }
    // Opens the manage dialog for the requested customer once, fetching it when it isn't in the
    // loaded list; a later reload of the list does not open it again.
    LaunchedEffect(initialDetailCustomerId) {
        val targetId = initialDetailCustomerId ?: return@LaunchedEffect
        // The assignment inside let evaluates to Unit, which is non-null. The chain is therefore
        // non-null only when the customer was found and assigned. On first composition the list is
        // usually still empty, so the detail fetch normally runs, and a failed fetch opens
        // nothing.
        if (customers.firstOrNull { it.id == targetId }?.let { manageTarget = it } != null) return@LaunchedEffect
        runCatching { api.loyaltyCustomerDetail(targetId) }.onSuccess { manageTarget = it }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("会员管理") },
                navigationIcon = { TextButton(onClick = onBack) { Text("返回") } },
                actions = {
                    if (canWrite) {
                        // Opens a blank draft for the current tab. The rules tab (index 3) has no
                        // branch here, so the button does nothing there.
                        TextButton(onClick = {
                            when (tabIndex) {
                                0 -> showCreate = true
                                // Id 0 is the marker the tier dialog uses to choose create over
                                // patch and to pick its title.
                                1 -> showTierEdit = LoyaltyTierConfigRecord(
                                    id = 0,
                                    name = "",
                                    nameZh = "",
                                    sortOrder = 0,
                                    pointsThreshold = 0,
                                    isActive = true,
                                )
                                // A new coupon starts with discount type "fixed" and value 0.0.
                                // The dialog only lets the name and value be changed.
                                2 -> showCouponEdit = LoyaltyCouponRecord(
                                    id = 0,
                                    name = "",
                                    nameZh = "",
                                    discountType = "fixed",
                                    discountValue = 0.0,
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
            // Selecting a tab only updates tabIndex. The LaunchedEffect keyed on it does the
            // loading.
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
                // The full-screen spinner and error pane appear only while no tab's data has been
                // loaded. For example, once tiers are loaded, switching to the coupons tab shows
                // that tab's empty text while coupons load, and a failed coupon load leaves error
                // set without showing the pane.
                loading && error == null && overview == null && tiers.isEmpty() && coupons.isEmpty() && program == null ->
                    BoxLoading(Modifier.fillMaxSize())
                // Same condition as the spinner, minus loading. The retry button calls the same
                // reload as the refresh action.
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
                        canEdit = canWrite,
                        canAdjust = canAdjust,
                        onManage = { manageTarget = it },
                    )
                    // Tier list. Items are keyed by id, and Compose requires keys within one list
                    // to be unique, so two tiers sharing an id would fail at layout.
                    1 -> LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        if (tiers.isEmpty()) {
                            item { Text("暂无等级") }
                        }
                        items(tiers, key = { it.id }) { tier ->
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // The display name falls back from nameZh to name to an empty
                                    // string.
                                    Text(tier.nameZh ?: tier.name ?: "", fontWeight = FontWeight.SemiBold)
                                    // A missing threshold is shown as 0.
                                    Text("所需积分 ${tier.pointsThreshold ?: 0}")
                                }
                                if (canWrite) {
                                    TextButton(onClick = { showTierEdit = tier }) { Text("编辑") }
                                }
                            }
                        }
                    }
                    // Coupon list, keyed by id like the tier list.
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
                                    // Shows only discountValue, falling back to 0.0 when absent.
                                    // discountType is not displayed.
                                    Text("减免 ${coupon.discountValue ?: 0.0}")
                                }
                                if (canWrite) {
                                    TextButton(onClick = { showCouponEdit = coupon }) { Text("编辑") }
                                }
                            }
                        }
                    }
                    else -> {
                        // Copied into a local val so the null check below smart-casts it for the
                        // rest of the block.
                        val current = program
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Shown when the program has not loaded or its load failed.
                            if (current == null) {
                                Text("无法加载会员规则")
                            } else {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("启用会员计划", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                    // The checked state comes from the last program the server
                                    // returned, so the switch only moves after a successful patch.
                                    // A failure leaves it unchanged and puts the error text in the
                                    // message.
                                    Switch(
                                        checked = current.isEnabled,
                                        onCheckedChange = { enabled ->
                                            if (canWrite) {
                                                scope.launch {
                                                    // Sends only isEnabled, so the rest of the program
                                                    // is left to the server. The returned record
                                                    // replaces program, with no reload.
                                                    runCatching { api.patchLoyaltyProgram(LoyaltyProgramPatchBody(isEnabled = enabled)) }
                                                        .onSuccess { program = it }
                                                        .onFailure { message = it.message }
                                                }
                                            }
                                        },
                                        enabled = canWrite,
                                    )
                                }
                                // Rule values that are absent show a dash, and the enrollment
                                // bonus shows 0.
                                Text("消费积分：每元 ${current.pointsRules?.earn?.perYuan ?: "—"}")
                                Text("抵扣：每元 ${current.pointsRules?.spend?.pointsPerYuan ?: "—"} 积分")
                                Text("开卡赠送 ${current.pointsRules?.enrollmentBonus ?: 0}")
                                if (canWrite) {
                                    // Passes the current record as the edit target, which opens
                                    // ProgramEditDialog below.
                                    TextButton(onClick = { programEdit = current }) { Text("编辑规则") }
                                }
                                message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                            }
                        }
                    }
                }
            }
        }
    }

    // These remembers sit inside the if, so the fields are forgotten when the dialog closes, and
    // each new open starts empty.
    if (showCreate) {
        var phone by remember { mutableStateOf("") }
        var name by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreate = false },
            title = { Text("新增会员") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Save is enabled only when the phone field has non-blank text. The phone is
                    // trimmed before sending.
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
                                // A blank name is sent as null instead of an empty string.
                                api.createLoyaltyCustomer(LoyaltyCustomerCreateBody(phone.trim(), name.trim().ifBlank { null }))
                            }.onSuccess {
                                showCreate = false
                                message = "已保存"
                                // Reloads whichever tab is selected. Creation is reached only from
                                // tab 0, so this refreshes the overview and customer list.
                                reload()
                            }.onFailure { message = it.message ?: "保存失败" }
                        }
                    },
                ) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { showCreate = false }) { Text("取消") } },
        )
    }

    // The dialog stays composed while showTierEdit is non-null. Cancel, dismiss and a successful
    // save all clear it.
    showTierEdit?.let { draft ->
        var nameZh by remember(draft.id) { mutableStateOf(draft.nameZh ?: draft.name ?: "") }
        // The threshold is edited as text. For example, a threshold of 120 starts as "120".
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
                        // A threshold that fails to parse becomes 0. For example, "12a" or an
                        // empty field is saved as 0.
                        val updated = draft.copy(
                            nameZh = nameZh.trim(),
                            pointsThreshold = pointsThreshold.toIntOrNull() ?: 0,
                        )
                        // Both name and nameZh are filled from the one edited field, so a tier
                        // whose name differed from nameZh ends up with the two equal after saving.
                        val body = LoyaltyTierUpsertBody(
                            name = updated.nameZh,
                            nameZh = updated.nameZh,
                            pointsThreshold = updated.pointsThreshold,
                            isActive = updated.isActive,
                        )
                        // Id 0 is a new draft: created; any other id is patched.
                        runCatching { if (draft.id == 0) api.createLoyaltyTier(body) else api.patchLoyaltyTier(draft.id, body) }
                            .onSuccess {
                                // The dialog closes only on success. On failure it stays open with
                                // the input intact, and the error goes to the shared message.
                                showTierEdit = null
                                message = "已保存"
                                reload()
                            }
                            .onFailure { message = it.message ?: "保存失败" }
                    }
                }) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { showTierEdit = null }) { Text("取消") } },
        )
    }

    // Works the same way as the tier dialog: id 0 creates and any other id patches.
    showCouponEdit?.let { draft ->
        var nameZh by remember(draft.id) { mutableStateOf(draft.nameZh ?: draft.name ?: "") }
        // The double is shown with Kotlin's default formatting. For example, 5.0 starts as "5.0"
        // and 12.5 as "12.5".
        var value by remember(draft.id) { mutableStateOf((draft.discountValue ?: 0.0).toString()) }
        AlertDialog(
            onDismissRequest = { showCouponEdit = null },
            title = { Text(if (draft.id == 0) "新增优惠券" else "编辑优惠券") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = nameZh, onValueChange = { nameZh = it }, label = { Text("名称") }, modifier = Modifier.fillMaxWidth())
                    // The field accepts any text. The value is only parsed when saving.
                    OutlinedTextField(value = value, onValueChange = { value = it }, label = { Text("减免金额") }, modifier = Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // Unparseable input such as "5,5" or "" becomes 0.0.
                        val updated = draft.copy(
                            nameZh = nameZh.trim(),
                            discountValue = value.toDoubleOrNull() ?: 0.0,
                        )
                        // An existing coupon with no discount type is sent as "fixed". Otherwise
                        // its type is kept.
                        val body = LoyaltyCouponUpsertBody(
                            name = updated.nameZh,
                            nameZh = updated.nameZh,
                            discountType = updated.discountType ?: "fixed",
                            discountValue = updated.discountValue,
                            isActive = updated.isActive,
                        )
                        // Chooses create or patch by the draft id, the same as tiers.
                        runCatching { if (draft.id == 0) api.createLoyaltyCoupon(body) else api.patchLoyaltyCoupon(draft.id, body) }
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

    // The fields are keyed on customer.id. After a successful action manageTarget becomes the
    // returned record with the same id, so the entered text stays and the buttons remain visible
    // for another submit.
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
                    // Balances come from the record in manageTarget, which is either a list row or
                    // the API's reply to the last action.
                    Text("当前积分 ${customer.account.pointsBalance} · 储值 ¥${customer.account.storedBalance}")
                    // Without canAdjust the dialog only shows balances and a cancel button.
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
                    // not parse as a number is sent as a zero adjustment, which the server refuses.
                    if (canAdjust && points.isNotBlank()) {
                        // The reason is sent trimmed even when blank. Nothing here requires it.
                        TextButton(onClick = {
                            scope.launch {
                                runCatching {
                                    api.adjustLoyaltyPoints(
                                        customer.id,
                                        LoyaltyAdjustBody(points = points.trim().toDoubleOrNull()?.toInt() ?: 0, reason = reason.trim()),
                                    )
                                }.onSuccess {
                                    manageTarget = it
                                    message = "已保存"
                                    reload()
                                }.onFailure { message = it.message ?: "保存失败" }
                            }
                        }) { Text("调整积分") }
                    }
                    // Recharge depends only on the pay field. The gift field can be used only
                    // together with it.
                    if (canAdjust && payAmount.isNotBlank()) {
                        TextButton(onClick = {
                            scope.launch {
                                runCatching {
                                    api.rechargeLoyalty(
                                        customer.id,
                                        LoyaltyRechargeBody(payAmount = payAmount.trim().toDoubleOrNull() ?: 0.0, giftAmount = giftAmount.trim().toDoubleOrNull()),
                                    )
                                }.onSuccess {
                                    // Replaces the dialog's customer with the updated record, then
                                    // reloads the list so the row and the overview totals match.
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

    // The callback receives null on cancel or dismiss, which only closes the dialog. A saved
    // record replaces program directly, without a reload.
    programEdit?.let { prog ->
        ProgramEditDialog(prog, api) { saved ->
            programEdit = null
            if (saved != null) {
                program = saved
                message = "已保存"
            }
        }
    }
}

/** Overview header, search field, an optional status message, then one row per customer. */
@Composable
private fun CustomersTab(
    overview: LoyaltyOverview?,
    customers: List<LoyaltyCustomer>,
    search: String,
    onSearch: (String) -> Unit,
    onRefresh: () -> Unit,
    message: String?,
    canEdit: Boolean,
    canAdjust: Boolean,
    onManage: (LoyaltyCustomer) -> Unit,
) {
    // CustomerItemContent is called once per composition of this tab. Its result is invoked for
    // each row below with the item scope and the index.
    val row = CustomerItemContent(customers, canEdit, canAdjust, onManage)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The overview card is added only after the overview has loaded.
        overview?.let { o ->
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("会员概览", fontWeight = FontWeight.SemiBold)
                        // Shows the overview counts exactly as returned, with no formatting.
                        Text("会员 ${o.totalCustomers} · 活跃 ${o.activeCustomers} · 今日新增 ${o.newToday}")
                        Text("积分余额 ${o.pointsBalanceTotal} · 储值余额 ¥${o.storedBalanceTotal}")
                    }
                }
            }
        }
        item {
            // The list follows the text only when searched (the action key or the button).
            Row(verticalAlignment = Alignment.CenterVertically) {
                // onSearch only updates the text held by the screen. No request is sent until
                // onRefresh runs.
                OutlinedTextField(
                    value = search,
                    onValueChange = onSearch,
                    label = { Text("搜索姓名或手机号") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onRefresh() }),
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = onRefresh) { Text("搜索") }
            }
        }
        // The shared status message sits between the search row and the list.
        message?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
        if (customers.isEmpty()) {
            item { Text("暂无会员") }
        } else {
            // Rows are built by index and keyed by customer id. Compose requires these keys to be
            // unique within the list.
            items(customers.size, key = { customers[it].id }) { index -> row(this, index) }
        }
    }
}

/** Edits the program's points rules; hands back the saved program, or null when dismissed or failed. */
@Composable
private fun ProgramEditDialog(program: LoyaltyProgramRecord, api: MerchantConsoleApi, onDone: (LoyaltyProgramRecord?) -> Unit) {
    val rules = program.pointsRules
    // The field states are not keyed. They are set once when the dialog enters composition and
    // reset only when it leaves, for example when programEdit is cleared. Numbers are shown with
    // default double formatting, and missing rules show as empty fields.
    var perYuan by remember { mutableStateOf(rules?.earn?.perYuan?.toString().orEmpty()) }
    var pointsPerYuan by remember { mutableStateOf(rules?.spend?.pointsPerYuan?.toString().orEmpty()) }
    var bonus by remember { mutableStateOf(rules?.enrollmentBonus?.toString().orEmpty()) }
    // Errors from saving are shown inside this dialog instead of in the screen's message, and the
    // dialog stays open.
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = { onDone(null) },
        title = { Text("编辑会员规则") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = perYuan, onValueChange = { perYuan = it }, label = { Text("每元积分") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = pointsPerYuan, onValueChange = { pointsPerYuan = it }, label = { Text("抵扣一元所需积分") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = bonus, onValueChange = { bonus = it }, label = { Text("开卡赠送积分") }, modifier = Modifier.fillMaxWidth())
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                // Fields left blank keep the rule as it was.
                val body = LoyaltyProgramPatchBody(
                    pointsRules = LoyaltyPointsRulesRecord(
                        earn = LoyaltyPointsEarnRecord(rules?.earn?.enabled, perYuan.trim().toDoubleOrNull() ?: rules?.earn?.perYuan),
                        spend = LoyaltyPointsSpendRecord(rules?.spend?.enabled, pointsPerYuan.trim().toDoubleOrNull() ?: rules?.spend?.pointsPerYuan),
                        enrollmentBonus = bonus.trim().toDoubleOrNull() ?: rules?.enrollmentBonus,
                    ),
                )
                scope.launch {
                    // Only a successful patch calls onDone, so the caller closes the dialog and
                    // takes the returned program.
                    runCatching { api.patchLoyaltyProgram(body) }
                        .onSuccess { onDone(it) }
                        .onFailure { error = it.message ?: "保存失败" }
                }
            }) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = { onDone(null) }) { Text("取消") } },
    )
}

/** Loads the data shown on the selected tab, in the screen's scope. */
internal fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    tabIndex: MutableIntState,
    overview: MutableState<LoyaltyOverview?>,
    search: MutableState<String>,
    customers: MutableState<List<LoyaltyCustomer>>,
    tiers: MutableState<List<LoyaltyTierConfigRecord>>,
    coupons: MutableState<List<LoyaltyCouponRecord>>,
    program: MutableState<LoyaltyProgramRecord?>,
) {
    // The tab index is read when the coroutine runs. Each call starts its own coroutine, so quick
    // tab changes can leave several loads running together.
    scope.launch {
        // The error is cleared before fetching, so a new load hides the previous failure.
        loading.value = true
        error.value = null
        try {
            when (tabIndex.intValue) {
                0 -> {
                    // The overview and the customer list are fetched one after the other. If the
                    // overview fails, the list is not fetched and keeps its old value.
                    overview.value = api.loyaltyOverview()
                    // Changing the search text does not trigger a load by itself. Only the
                    // refresh actions call reload() with the current text.
                    // A blank search is sent as no filter.
                    customers.value = api.loyaltyCustomers(search = search.value.trim().ifBlank { null }).items
                }
                // Tiers come from the admin endpoint. Each tab replaces only its own state, and
                // data from other tabs stays as it was.
                1 -> tiers.value = api.loyaltyTiersAdmin()
                2 -> coupons.value = api.loyaltyCoupons()
                else -> program.value = api.loyaltyProgram()
            }
        } catch (e: Exception) {
            // Any exception ends this load. Its message, or a default text, goes into the error
            // state.
            error.value = e.message ?: "加载失败"
        }
        // Reached both after success and after a caught exception.
        loading.value = false
    }
}

package tech.brarerix.merchant.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.FinanceReportPayload
import tech.brarerix.merchant.core.models.FinanceWithdrawalPayload
import tech.brarerix.merchant.core.models.WithdrawalSubmitBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/** Finance: this month's report, open receivables and the withdrawal balance, with a withdrawal request. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FinanceScreen(api: MerchantConsoleApi, canWithdraw: Boolean, onBack: () -> Unit) {
    var report by remember { mutableStateOf<FinanceReportPayload?>(null) }
    var wallet by remember { mutableStateOf<FinanceWithdrawalPayload?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var message by remember { mutableStateOf<String?>(null) }
    var withdrawOpen by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    fun reload() {
        scope.launch {
            loading = true
            error = null
            runCatching { api.financeReport() to api.withdrawalFinance() }
                .onSuccess { report = it.first; wallet = it.second }
                .onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }

    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("财务") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
                actions = { TextButton(onClick = { reload() }) { Text("刷新") } },
            )
        },
    ) { padding ->
        val r = report
        val w = wallet
        when {
            loading && r == null -> BoxLoading(Modifier.padding(padding))
            r == null || w == null -> ErrorPane(error ?: "加载失败", Modifier.padding(padding)) { reload() }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item {
                    message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(r.periodLabel ?: "本月", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                            Text("净收入 ¥${money(r.summary.netRevenue)}")
                            Text("合同总额 ¥${money(r.summary.contractTotal)} · 订单 ${r.summary.orderCount}")
                            Text("退款 ¥${money(r.summary.refundAmount)}")
                        }
                    }
                }
                item {
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("可提现 ¥${money(w.availableAmount)}", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                            Text("累计收入 ¥${money(w.totalEarnings)} · 已提现 ¥${money(w.withdrawnAmount)}")
                            if (canWithdraw) {
                                TextButton(onClick = { withdrawOpen = true }, enabled = w.availableAmount > 0.0) { Text("申请提现") }
                            }
                        }
                    }
                }
                val ar = r.receivables
                if (ar != null) {
                    item {
                        Text(
                            "应收 ¥${money(ar.totalBalanceDue)} · ${ar.count} 笔 · 逾期 ${ar.overdueCount} 笔 ¥${money(ar.overdueAmount)}",
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    items(ar.rows, key = { "ar-${it.id}" }) { row ->
                        Text(
                            listOfNotNull(row.orderNumber, row.customerName, "待收 ¥${money(row.balanceDue)}", if (row.isOverdue) "逾期" else null)
                                .joinToString(" · "),
                        )
                    }
                }
                if (w.withdrawals.isNotEmpty()) {
                    item { Text("提现记录", fontWeight = FontWeight.SemiBold) }
                    items(w.withdrawals, key = { "wd-${it.id}" }) { rec ->
                        Text(listOfNotNull("¥${money(rec.amount)}", rec.statusDisplay ?: rec.status, rec.createdAt).joinToString(" · "))
                    }
                }
            }
        }
    }

    if (withdrawOpen) {
        var amount by remember { mutableStateOf("") }
        var submitting by remember { mutableStateOf(false) }
        val value = amount.trim().toDoubleOrNull()
        val available = wallet?.availableAmount ?: 0.0
        AlertDialog(
            onDismissRequest = { withdrawOpen = false },
            title = { Text("申请提现") },
            text = {
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it },
                    label = { Text("金额（可提现 ¥${money(available)}）") },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (submitting) return@TextButton
                        submitting = true
                        scope.launch {
                            runCatching { api.submitWithdrawal(WithdrawalSubmitBody(amount = value ?: 0.0)) }
                                .onSuccess { wallet = it; withdrawOpen = false; message = "已提交提现申请" }
                                .onFailure { message = it.message ?: "提现失败" }
                            submitting = false
                        }
                    },
                    enabled = !submitting && value != null && value > 0.0 && value <= available,
                ) { Text("提交") }
            },
            dismissButton = { TextButton(onClick = { withdrawOpen = false }) { Text("取消") } },
        )
    }
}

private fun money(v: Double): String = String.format("%.2f", v)

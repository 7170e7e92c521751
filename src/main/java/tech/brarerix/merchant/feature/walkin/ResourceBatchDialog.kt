/*
 * Collects batch parameters for bookable resources as raw text and sends them to
 * MerchantConsoleApi.batchBookableResources as a create or remove request. Both buttons share one
 * request builder, which reads the fields only at click time. They also share a busy flag that
 * disables both buttons while a request runs. On success the caller's onDone runs before
 * onDismiss; on failure the error text stays in the dialog so the user can retry.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.ResourceBatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// 批量创建 / 撤除一串可预约资源。
@Composable
fun ResourceBatchDialog(api: MerchantConsoleApi, onDismiss: () -> Unit, onDone: () -> Unit) {
    // Fields are kept as raw strings, so any text can be typed; numbers are parsed only when a
    // request is built.
    var prefix by remember { mutableStateOf("A") }
    var start by remember { mutableStateOf("1") }
    var end by remember { mutableStateOf("30") }
    var pad by remember { mutableStateOf("3") }
    var zone by remember { mutableStateOf("A区") }
    var capacity by remember { mutableStateOf("4") }
    var busy by remember { mutableStateOf(false) }
    // Result or error text shown under the fields; null shows nothing.
    var msg by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Unparseable numbers fall back silently, e.g. start "1", end "x" sends start 1, end 1. A
    // blank zone becomes a null categoryName.
    fun body(action: String) = ResourceBatchBody(
        action = action, prefix = prefix.trim(),
        start = start.toIntOrNull() ?: 1, end = end.toIntOrNull() ?: 1,
        padWidth = pad.toIntOrNull() ?: 3, categoryName = zone.trim().ifBlank { null },
        capacity = capacity.toIntOrNull() ?: 4,
    )

    // The dismiss slot holds the remove action rather than a cancel; closing the dialog without a
    // request goes through onDismissRequest.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = !busy,
                onClick = {
                    scope.launch {
                        // Set inside the coroutine, so both buttons grey out only while this
                        // request is pending.
                        busy = true
                        runCatching { api.batchBookableResources(body("create")) }
                            .onSuccess { msg = "已创建 ${it.createdCount} 张"; onDone(); onDismiss() }
                            .onFailure { msg = it.message ?: "失败" }
                        // Reached after either outcome, re-enabling both buttons after a failure.
                        busy = false
                    }
                },
            ) { Text("创建") }
        },
        dismissButton = {
            TextButton(
                enabled = !busy,
                onClick = {
                    scope.launch {
                        busy = true
                        // Sends the same fields as create, differing only in the action string.
                        runCatching { api.batchBookableResources(body("remove")) }
                            .onSuccess { msg = "已撤除 ${it.removedCount} 张"; onDone(); onDismiss() }
                            .onFailure { msg = it.message ?: "失败" }
                        busy = false
                    }
                },
            ) { Text("撤除") }
        },
        title = { Text("批量开台 / 撤台") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(prefix, { prefix = it }, label = { Text("前缀 / 映射码") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(start, { start = it }, label = { Text("起号") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(end, { end = it }, label = { Text("止号") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(pad, { pad = it }, label = { Text("编号补零位数") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(zone, { zone = it }, label = { Text("分区 / 场地") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(capacity, { capacity = it }, label = { Text("容量 / 并行预约数") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // The message stays until the next request replaces it.
                msg?.let { Text(it) }
            }
        },
    )
}

/*
 * Collects a date range and an overwrite flag for slot generation, then hands all of its state
 * holders to generateBookingSlots in a coroutine from the screen's scope. The state is kept as
 * MutableState objects rather than delegated vars so that this function and
 * BookingSlotsGenerateLabel can read and write the same holders. Both dates are free text,
 * prefilled in ISO yyyy-MM-dd form by LocalDate.toString.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** Generates the bookable slots of every active resource for a range of dates. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingSlotsGenerateScreen(api: MerchantConsoleApi, onBack: () -> Unit) {
    val from = remember { mutableStateOf(LocalDate.now().toString()) }
    // The end date defaults to six days after today.
    val to = remember { mutableStateOf(LocalDate.now().plusDays(6).toString()) }
    val overwrite = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("生成场次") },
                navigationIcon = { TextButton(onClick = onBack) { Text("返回") } },
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedTextField(from.value, { from.value = it }, label = { Text("开始日期") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(to.value, { to.value = it }, label = { Text("结束日期") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The flag is passed on as it stands; its label asks to rebuild slots that have no
                // bookings.
                Checkbox(checked = overwrite.value, onCheckedChange = { overwrite.value = it })
                Text("重建无人预约的场次")
            }
            // The button is disabled while busy is true; busy is one of the holders handed to
            // generateBookingSlots.
            Button(
                enabled = !busy.value,
                onClick = { scope.launch { generateBookingSlots(busy, api, from, to, overwrite, result) } },
            ) { BookingSlotsGenerateLabel(busy) }
            // An empty result string means nothing is shown.
            if (result.value.isNotEmpty()) Text(result.value)
        }
    }
}

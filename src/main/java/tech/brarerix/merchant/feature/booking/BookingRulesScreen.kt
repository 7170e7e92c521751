/*
 * Shows the booking rules as editable text fields and saves them back in one patch. A single
 * effect loads the rules once into string state; until that load ends the loading box is shown,
 * and after a failure the form appears with empty fields and the error text. Numbers are held as
 * digit-only strings and the two lists as comma-joined strings, so all parsing happens when Save
 * builds the body. Save exists only with write access and stays disabled until the load has
 * succeeded and while a save is running.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.BookingRulesPatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading

/** The booking rules: how far ahead guests may book, the reminder, and the closed weekdays and dates. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingRulesScreen(
    api: MerchantConsoleApi,
    canWriteBooking: Boolean,
    onBack: () -> Unit,
) {
    // Set only after a successful load; it gates both the loading box and the Save button, so a
    // form that failed to load cannot overwrite the server rules with blanks.
    var loaded by remember { mutableStateOf(false) }
    var minHours by remember { mutableStateOf("") }
    var maxDays by remember { mutableStateOf("") }
    var reminderHours by remember { mutableStateOf("") }
    var weekdays by remember { mutableStateOf("") }
    var dates by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        runCatching { api.bookingRules() }
            .onSuccess {
                // A null number from the server becomes an empty field, which Save turns back into
                // null through toIntOrNull.
                minHours = it.minAdvanceHours?.toString().orEmpty()
                maxDays = it.maxAdvanceDays?.toString().orEmpty()
                reminderHours = it.bookingReminderHours?.toString().orEmpty()
                weekdays = it.closedWeekdays.orEmpty().joinToString(",")
                dates = it.closedDates.orEmpty().joinToString(",")
                loaded = true
            }
            .onFailure { message = it.message ?: "加载失败" }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("预约规则") },
                navigationIcon = { TextButton(onClick = onBack) { Text("返回") } },
            )
        },
    ) { pad ->
        if (!loaded && message == null) {
            // Shown only while neither the rules nor an error has arrived.
            BoxLoading(Modifier.padding(pad))
            // Returning from the content lambda leaves the form out of this composition entirely.
            return@Scaffold
        }
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Local helper so all five fields share one look; every field is read-only without
            // write access.
            @Composable
            fun field(label: String, value: String, onChange: (String) -> Unit) = OutlinedTextField(
                value, onChange, label = { Text(label) }, singleLine = true, enabled = canWriteBooking,
                modifier = Modifier.fillMaxWidth(),
            )
            // Keeping only digits means toIntOrNull returns null just for an empty field or a
            // number too large for Int; typing "12a3" stores "123".
            field("最少提前（小时）", minHours) { minHours = it.filter(Char::isDigit) }
            field("最多提前（天）", maxDays) { maxDays = it.filter(Char::isDigit) }
            field("提前提醒（小时）", reminderHours) { reminderHours = it.filter(Char::isDigit) }
            // Free text; on save it is split on ASCII and full-width commas, and pieces that are
            // not integers are dropped, so "1, 7,x" becomes [1, 7]. No 1–7 range check is made
            // here.
            field("每周休息日（1-7，逗号分隔）", weekdays) { weekdays = it }
            // On save each piece is trimmed and blanks are dropped, but the date format is not
            // checked.
            field("休息日期（YYYY-MM-DD，逗号分隔）", dates) { dates = it }
            message?.let { Text(it) }
            if (canWriteBooking) {
                // Enabled only after a successful load and while no save is running, which stops a
                // second tap from sending a duplicate patch.
                Button(enabled = loaded && !saving, onClick = {
                    val body = BookingRulesPatchBody(
                        minAdvanceHours = minHours.toIntOrNull(),
                        maxAdvanceDays = maxDays.toIntOrNull(),
                        bookingReminderHours = reminderHours.toIntOrNull(),
                        closedWeekdays = weekdays.split(',', '，').mapNotNull { it.trim().toIntOrNull() },
                        closedDates = dates.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() },
                    )
                    saving = true
                    scope.launch {
                        // The body is built from the fields as they were at the tap, before this
                        // coroutine starts.
                        runCatching { api.updateBookingRules(body) }
                            .onSuccess { message = "已保存" }
                            .onFailure { message = it.message ?: "保存失败" }
                        // Reset after success and failure alike, so the button comes back either
                        // way.
                        saving = false
                    }
                }) { Text(if (saving) "保存中…" else "保存") }
            }
        }
    }
}

/*
 * Walks a merchant through creating a booking in a three-step dialog: contact and party details,
 * then a time slot, then submission. All form values live in remembered Compose state, so going
 * back a step keeps what was typed. One effect loads the bookable resources once. A second effect
 * reloads the open slots whenever the chosen resource or date changes. The final step sends a
 * BookingCreateBody through the api and hands the returned order id to onCreated; closing the
 * dialog after that is left to the caller.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

import tech.brarerix.merchant.core.models.BookableResourceItem
import tech.brarerix.merchant.core.models.BookingCreateBody
import tech.brarerix.merchant.core.models.BookingSlotItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * 三步建单：基本信息 → 选/创建时段 → 占座创建。
 */
@Composable
fun BookingCreateDialog(
    api: MerchantConsoleApi,
    resourceLabel: String = "厅/资源",
    initialDate: String? = null,
    onDismiss: () -> Unit,
    onCreated: (orderId: Int) -> Unit,
) {
    // Step index: 0 shows the contact form, 1 the slot choice, and any other value the
    // confirm-and-create view. The Next button advances it only after that step's checks pass. The
    // Back button lowers it by one.
    var step by remember { mutableIntStateOf(0) }
    var contactName by remember { mutableStateOf("") }
    var contactPhone by remember { mutableStateOf("") }
    // The party size is kept as raw text so the field can hold partial input. It is turned into a
    // number only at the step-0 check and when the request body is built.
    var guestCount by remember { mutableStateOf("2") }
    var note by remember { mutableStateOf("") }
    // Defaults to tomorrow in ISO local-date form when the caller passes no date. The field is
    // free text with no format check, and the value goes to the server as typed.
    var date by remember { mutableStateOf(initialDate ?: LocalDate.now().plusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE)) }
    var resources by remember { mutableStateOf<List<BookableResourceItem>>(emptyList()) }
    // Stays null until the resource list arrives, or when that list is empty. Step 0 refuses to
    // advance while it is null.
    var selectedResourceId by remember { mutableStateOf<Int?>(null) }
    var slots by remember { mutableStateOf<List<BookingSlotItem>>(emptyList()) }
    var selectedSlotId by remember { mutableStateOf<Int?>(null) }
    // Used as the booking start time only when the selected slot id matches no listed slot. Step 1
    // shows its field only when the slot list is empty.
    var manualStart by remember { mutableStateOf("14:00") }
    var resourceMenu by remember { mutableStateOf(false) }
    var slotMenu by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var submitting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once while the dialog stays in composition. A resource the user
    // already picked before the list returns is not overwritten. A failed load only sets the shown
    // error.
    LaunchedEffect(Unit) {
        loading = true
        runCatching { api.bookableResources(activeOnly = true) }
            .onSuccess {
                resources = it.resources
                if (selectedResourceId == null) selectedResourceId = resources.firstOrNull()?.id
            }
            .onFailure { error = it.message }
        loading = false
    }

    // Compose cancels and restarts this effect whenever the resource id or the date changes. With
    // no resource chosen it does nothing. Only slots whose status is "available" or "open" and
    // whose remaining count is above zero are kept. A null remaining count counts as 1, so such a
    // slot is kept: remaining 0 is dropped, remaining null stays.
    LaunchedEffect(selectedResourceId, date) {
        val rid = selectedResourceId ?: return@LaunchedEffect
        runCatching { api.bookingSlots(date = date, resourceId = rid) }
            .onSuccess { list ->
                slots = list.filter {
                    (it.status == "available" || it.status == "open") &&
                        (it.remaining ?: 1) > 0
                }
                // Every reload replaces the selection with the first open slot, so a slot picked
                // for another resource or date never carries over. On failure, the list and
                // selection are cleared.
                selectedSlotId = slots.firstOrNull()?.id
            }
            .onFailure {
                // A date or resource change cancels this load; the new one decides the list.
                if (it is CancellationException) throw it
                slots = emptyList()
                selectedSlotId = null
                error = it.message
            }
    }

    // Turning off the platform default width lets the Surface fill the window width, less its 16
    // dp padding.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = MaterialTheme.shapes.large,
            tonalElevation = 2.dp,
        ) {
            // The column scrolls because the step-0 form, with five fields plus a resource picker,
            // can be taller than a small screen.
            Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                Text("新建预约", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                Text("资源：$resourceLabel", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(8.dp))
                Text(
                    when (step) { 0 -> "① 基本信息"; 1 -> "② 选/创建对应时段"; else -> "③ 占座创建" },
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.height(12.dp))

                when (step) {
                    0 -> {
                        OutlinedTextField(value = contactName, onValueChange = { contactName = it }, label = { Text("联系人（必填）") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value = contactPhone, onValueChange = { contactPhone = it }, label = { Text("手机号（必填）") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth(), singleLine = true)
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value = guestCount, onValueChange = { guestCount = it }, label = { Text("人数（必填）") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.fillMaxWidth(), singleLine = true)
                        Spacer(Modifier.height(8.dp))
                        // Every keystroke changes the date key and starts a fresh slot load for
                        // the text as typed so far.
                        OutlinedTextField(value = date, onValueChange = { date = it }, label = { Text("预约日期（必填）") }, modifier = Modifier.fillMaxWidth())
                        Spacer(Modifier.height(8.dp))
                        Box {
                            OutlinedButton(onClick = { resourceMenu = true }, modifier = Modifier.fillMaxWidth()) {
                                // Shows the chosen resource's name. It falls back to the prompt
                                // when nothing is chosen or the chosen resource has a null name.
                                Text(resources.find { it.id == selectedResourceId }?.name ?: "选择资源（座位/房型/牌局）")
                            }
                            DropdownMenu(expanded = resourceMenu, onDismissRequest = { resourceMenu = false }) {
                                resources.forEach { r ->
                                    DropdownMenuItem(
                                        text = { Text(r.name ?: "#${r.id}") },
                                        onClick = { selectedResourceId = r.id; resourceMenu = false },
                                    )
                                }
                            }
                        }
                        OutlinedTextField(value = note, onValueChange = { note = it }, label = { Text("备注") }, modifier = Modifier.fillMaxWidth())
                    }
                    1 -> {
                        // With at least one open slot the user picks from the list, which the
                        // reload effect has already preselected. With none, a manual start time
                        // takes its place.
                        if (slots.isNotEmpty()) {
                            Text("已有时段可用", style = MaterialTheme.typography.titleSmall)
                            Box {
                                OutlinedButton(onClick = { slotMenu = true }, modifier = Modifier.fillMaxWidth()) {
                                    val s = slots.find { it.id == selectedSlotId }
                                    // Uses the slot name, or its start time when there is no name.
                                    // A null remaining count is shown as "-".
                                    Text(s?.let { "${it.slotName ?: it.startTime} · 余量${it.remaining ?: "-"}" } ?: "选时段")
                                }
                                DropdownMenu(expanded = slotMenu, onDismissRequest = { slotMenu = false }) {
                                    slots.forEach { s ->
                                        DropdownMenuItem(
                                            text = { Text("${s.slotName ?: "slot"} ${s.startTime} 余${s.remaining ?: "-"}") },
                                            onClick = { selectedSlotId = s.id; slotMenu = false },
                                        )
                                    }
                                }
                            }
                        } else {
                            Text("该日期下无可用时段，请指定开始时间后创建", style = MaterialTheme.typography.bodySmall)
                            // Apart from the non-blank check at step 1, nothing checks that this
                            // text is in HH:MM form before it is sent.
                            OutlinedTextField(value = manualStart, onValueChange = { manualStart = it }, label = { Text("开始 HH:MM") }, modifier = Modifier.fillMaxWidth())
                        }
                    }
                    else -> {
                        Text("将调用 POST /bookings/create/（按所选时段或开始时间占座）")
                    }
                }

                // The one error line sits under whichever step is showing. Each press of Next or
                // Create clears it first.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Spacer(Modifier.height(12.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // At step 0 this button cancels the whole dialog instead of stepping back.
                    TextButton(onClick = { if (step > 0) step-- else onDismiss() }) { Text(if (step > 0) "上一步" else "取消") }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (step < 2) {
                            Button(onClick = {
                                error = null
                                if (step == 0) {
                                    // The checks run in order and only the first failure is shown.
                                    // With both name and phone blank, only the name message
                                    // appears. Guest text such as "abc" parses to null and "0"
                                    // parses to zero, and both are rejected.
                                    val gc = guestCount.toIntOrNull()
                                    when {
                                        contactName.isBlank() -> error = "请填写联系人"
                                        contactPhone.isBlank() -> error = "请填写手机号"
                                        gc == null || gc <= 0 -> error = "人数须为正整数"
                                        selectedResourceId == null -> error = "请选择资源"
                                        else -> step = 1
                                    }
                                } else {
                                    // With open slots listed, step 1 always advances, since a slot
                                    // was preselected on load. With none, it needs a non-blank
                                    // start time.
                                    if (slots.isEmpty() && manualStart.isBlank()) error = "请指定开始时间或选名额"
                                    else step = 2
                                }
                            }) { Text("下一步") }
                        } else {
                            // Turning the button off while a request is running stops a second tap
                            // from sending a duplicate booking.
                            Button(
                                enabled = !submitting,
                                onClick = {
                                    error = null
                                    submitting = true
                                    scope.launch {
                                        // A listed slot is booked by its id; with none listed, the
                                        // manual start time asks the server for a place at that time.
                                        val slot = slots.find { it.id == selectedSlotId }
                                        // The guest-count fallback of 1 applies only if the text
                                        // no longer parses. A blank note is sent as null
                                        // requirements rather than an empty string.
                                        val body = BookingCreateBody(
                                            contactName = contactName,
                                            contactPhone = contactPhone,
                                            date = date,
                                            startTime = slot?.startTime ?: manualStart,
                                            resourceId = selectedResourceId,
                                            slotId = slot?.id,
                                            requirements = note.takeIf { it.isNotBlank() },
                                            guestCount = guestCount.toIntOrNull() ?: 1,
                                        )
                                        // On success the order id goes to onCreated, and the
                                        // dialog stays open until the caller dismisses it. On
                                        // failure the message is shown, or a generic one when the
                                        // throwable has none.
                                        runCatching {
                                            // A reply without an order id throws inside runCatching,
                                            // so its message becomes the shown error.
                                            api.createBooking(body).orderId.takeIf { it > 0 } ?: error("未返回订单 id")
                                        }.fold(
                                            onSuccess = { onCreated(it) },
                                            onFailure = { error = it.message ?: "创建失败" },
                                        )
                                        // Runs after either outcome, so the button becomes
                                        // tappable again after a failure and the user can retry.
                                        submitting = false
                                    }
                                },
                            ) { Text(if (submitting) "创建中…" else "创建预约") }
                        }
                    }
                }
            }
        }
    }
}

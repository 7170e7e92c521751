/*
 * Renders a three-step form for booking on a customer's behalf and sends the result to the
 * merchant API. All form state lives in MutableState holders passed in by the caller. The class
 * reads them while composing and writes them from field callbacks. The step counter decides both
 * which fields invoke() shows and which branch submitBooking takes: steps 0 and 1 check input and
 * advance, and any later step launches the create request in the given scope. While that request
 * runs, submitting disables the buttons. The outcome goes either to onCreated as the order id or
 * to error as a message.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.BookableResourceItem
import tech.brarerix.merchant.core.models.BookingCreateBody
import tech.brarerix.merchant.core.models.BookingSlotItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import kotlin.text.take
import kotlin.text.takeLast

/**
 * Holds no state of its own: every field is either a state holder shared with the caller, a
 * callback or a service. Building a new instance on each recomposition therefore keeps what the
 * user has entered. resourceLabel is the text shown in the resource field until a resource is
 * chosen.
 */
internal class BookingCreateDialogContent(
    private val step: MutableIntState,
    private val contactName: MutableState<String>,
    private val contactPhone: MutableState<String>,
    private val guestCount: MutableState<String>,
    private val date: MutableState<String>,
    private val resources: MutableState<List<BookableResourceItem>>,
    private val selectedResourceId: MutableState<Int?>,
    private val resourceMenu: MutableState<Boolean>,
    private val resourceLabel: String,
    private val slots: MutableState<List<BookingSlotItem>>,
    private val selectedSlotId: MutableState<Int?>,
    private val slotMenu: MutableState<Boolean>,
    private val manualStart: MutableState<String>,
    private val note: MutableState<String>,
    private val error: MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val onCreated: (Int) -> Unit,
    private val submitting: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
) {

    /**
     * Runs the primary button's action for the current step. The parameters mirror the class
     * fields of the same names, and the button passes those fields in, so the method reads and
     * writes the same shared state.
     */
    private fun submitBooking(
        scope: CoroutineScope,
        step: MutableIntState,
        contactName: MutableState<String>,
        contactPhone: MutableState<String>,
        error: MutableState<String?>,
        selectedResourceId: MutableState<Int?>,
        submitting: MutableState<Boolean>,
        slots: MutableState<List<BookingSlotItem>>,
        selectedSlotId: MutableState<Int?>,
        manualStart: MutableState<String>,
        api: MerchantConsoleApi,
        date: MutableState<String>,
        note: MutableState<String>,
        guestCount: MutableState<String>,
        onCreated: (Int) -> Unit
    ) {
        when (step.intValue) {
            // The phone field keeps at most 11 digits, so length >= 11 here means exactly 11. For
            // example, a 10-digit entry stays on step 0 and sets the error.
            0 -> if (contactName.value.isNotBlank() && contactPhone.value.length >= 11) {
                error.value = null
                step.intValue = 1
            } else {
                error.value = "请填写姓名与 11 位手机号"
            }

            1 -> {
                // This step checks only the resource, and the early return keeps the step at 1.
                // The date, slot and manual start text go on as entered.
                if (selectedResourceId.value == null) {
                    error.value = "请选择资源"
                    return
                }
                error.value = null
                step.intValue = 2
            }

            else -> scope.launch {
                // Any step from 2 up submits. The request runs in a coroutine on the caller's
                // scope, so the click returns at once. submitting is set first so the buttons
                // disable before the call, and both outcomes reset it. The old error is cleared.
                submitting.value = true
                error.value = null
                runCatching {
                    // A null or stale selectedSlotId finds no slot. Then slotId is sent as null, and
                    // the start time falls back to the manual start text.
                    val slot = slots.value.find { it.id == selectedSlotId.value }
                    // guestCount falls back to 1 when the field is empty, because toIntOrNull
                    // gives null for an empty string. At most 4 digits are kept, so it cannot
                    // overflow Int. resourceId is set here because step 1 would not advance
                    // without it.
                    api.createBooking(
                        BookingCreateBody(
                            date = date.value,
                            slotId = slot?.id,
                            startTime = slot?.startTime ?: manualStart.value,
                            resourceId = selectedResourceId.value,
                            contactName = contactName.value,
                            contactPhone = contactPhone.value,
                            guestCount = guestCount.value.toIntOrNull() ?: 1,
                            requirements = note.value,
                        )
                    ).orderId
                }.onSuccess { bookingId ->
                    submitting.value = false
                    // The order id from the response goes to the caller. This method neither
                    // clears the form state nor changes the step.
                    onCreated(bookingId)
                }.onFailure { cause ->
                    submitting.value = false
                    // cause.message can be null. In that case a generic message is shown.
                    error.value = cause.message ?: "创建预约失败"
                }
            }
        }
    }

    /**
     * Draws the header, the fields for the current step, any error and the button row. As an
     * operator invoke, an instance is called like a composable function.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Scrolls vertically so every field stays reachable when the content is taller than its
        // container.
        Column(
            modifier = Modifier
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("代客预约", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Shows the 0-based step as 1-based: step 1 displays 2/3.
            Text(
                "步骤 ${step.intValue + 1}/3",
                style = MaterialTheme.typography.labelMedium
            )
            when (step.intValue) {
                0 -> {
                    OutlinedTextField(
                        value = contactName.value,
                        onValueChange = { contactName.value = it },
                        label = { Text("客户姓名") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Input is filtered to digits and cut to 11 characters, so pasted text with
                    // spaces or dashes is reduced to its digits before step 0 counts them.
                    OutlinedTextField(
                        value = contactPhone.value,
                        onValueChange = { contactPhone.value = it.filter(Char::isDigit).take(11) },
                        label = { Text("手机号") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Digits only and at most 4, so the value parsed on submit is a non-negative
                    // Int, and an empty field parses as null.
                    OutlinedTextField(
                        value = guestCount.value,
                        onValueChange = { guestCount.value = it.filter(Char::isDigit).take(4) },
                        label = { Text("人数") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                1 -> {
                    // The date is free text; its format is not checked here and it is sent exactly
                    // as typed.
                    OutlinedTextField(
                        value = date.value,
                        onValueChange = { date.value = it },
                        label = { Text("预约日期 YYYY-MM-DD") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Looked up by id on each recomposition. If the list no longer holds the
                    // selected id, the field shows resourceLabel again while the id itself stays
                    // set.
                    val selectedResource = resources.value.find { it.id == selectedResourceId.value }
                    ExposedDropdownMenuBox(
                        expanded = resourceMenu.value,
                        onExpandedChange = { resourceMenu.value = it }) {
                        OutlinedTextField(
                            value = selectedResource?.name ?: resourceLabel,
                            onValueChange = {},
                            readOnly = true,
                            label = { Text("资源") },
                            trailingIcon = { Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null) },
                            modifier = Modifier.menuAnchor().fillMaxWidth()
                        )
                        ExposedDropdownMenu(
                            expanded = resourceMenu.value,
                            onDismissRequest = { resourceMenu.value = false }) {
                            // With an empty list, a single item only closes the menu without
                            // choosing anything, so step 1 cannot advance until resources exist.
                            if (resources.value.isEmpty()) {
                                DropdownMenuItem(
                                    text = { Text("暂无可排期资源") },
                                    onClick = { resourceMenu.value = false }
                                )
                            } else {
                                resources.value.forEach { resource ->
                                    DropdownMenuItem(
                                        text = { Text(resource.name) },
                                        onClick = {
                                            selectedResourceId.value = resource.id
                                            resourceMenu.value = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                    // The manual start field, expected in the shown date-time format, appears only
                    // when there are no slots to pick from.
                    if (slots.value.isEmpty()) {
                        OutlinedTextField(
                            value = manualStart.value,
                            onValueChange = { manualStart.value = it },
                            label = { Text("开场时间 YYYY-MM-DDTHH:mm:ss") },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Text(
                            "无库存时段时可手填开场时间",
                            style = MaterialTheme.typography.bodySmall
                        )
                    } else {
                        val selectedSlot = slots.value.find { it.id == selectedSlotId.value }
                        ExposedDropdownMenuBox(
                            expanded = slotMenu.value,
                            onExpandedChange = { slotMenu.value = it }) {
                            // The label falls back from slot name, to start time, to a placeholder
                            // when no slot is selected.
                            OutlinedTextField(
                                value = selectedSlot?.slotName ?: selectedSlot?.startTime ?: "选择时段",
                                onValueChange = {},
                                readOnly = true,
                                label = { Text("时段") },
                                trailingIcon = { Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null) },
                                modifier = Modifier.menuAnchor().fillMaxWidth()
                            )
                            ExposedDropdownMenu(
                                expanded = slotMenu.value,
                                onDismissRequest = { slotMenu.value = false }) {
                                // Items with neither a name nor a start time get a label built
                                // from their id.
                                slots.value.forEach { slot ->
                                    DropdownMenuItem(
                                        text = { Text(slot.slotName ?: slot.startTime ?: "时段 ${slot.id}") },
                                        onClick = {
                                            selectedSlotId.value = slot.id
                                            slotMenu.value = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                else -> {
                    OutlinedTextField(
                        value = note.value,
                        onValueChange = { note.value = it },
                        label = { Text("备注") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Read-only summary of the earlier steps, rebuilt from the shared state on
                    // each recomposition.
                    Text("客户：${contactName.value} / ${contactPhone.value}")
                    Text("日期：${date.value}")
                    // Shows a dash when no resource matches the selected id.
                    val resourceName = resources.value.find { it.id == selectedResourceId.value }?.name ?: "—"
                    Text("资源：$resourceName")
                    // Slot start time shown as HH:mm, falling back to the manually entered value
                    val startText = slots.value.find { it.id == selectedSlotId.value }
                        ?.startTime?.takeLast(8)?.take(5) ?: manualStart.value
                    // For example, a start time ending in T18:30:00 gives takeLast(8) = 18:30:00
                    // and then take(5) = 18:30. The manual text is shown unchanged.
                    Text("开场：$startText")
                }
            }
            // Shows the message from either a failed check or a failed request. submitBooking
            // clears it on each step that passes and at the start of each submit.
            error.value?.let { message ->
                Text(
                    message,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Cancel and Back are disabled while a request is in flight, so these buttons
                // cannot close the form or change the step mid-submit.
                TextButton(
                    onClick = onDismiss,
                    enabled = !submitting.value
                ) { Text("取消") }
                // Back appears from step 1 on and only decrements, so it never takes the step
                // below 0. It leaves any error message in place.
                if (step.intValue > 0) {
                    TextButton(
                        onClick = { step.intValue-- },
                        enabled = !submitting.value
                    ) { Text("上一步") }
                }
                // Also disabled while loading is true, which this class only reads. weight(1f)
                // lets the button fill the row's remaining width.
                Button(
                    onClick = {
                        submitBooking(
                            scope,
                            step,
                            contactName,
                            contactPhone,
                            error,
                            selectedResourceId,
                            submitting,
                            slots,
                            selectedSlotId,
                            manualStart,
                            api,
                            date,
                            note,
                            guestCount,
                            onCreated
                        )
                    },
                    enabled = !submitting.value && !loading.value,
                    modifier = Modifier.weight(1f)
                ) {

                    // Steps 0 and 1 share the next label. Any later step shows the create label,
                    // matching submitBooking's else branch.
                    Text(
                        text = when (step.intValue) {
                            0 -> "下一步"
                            1 -> "下一步"
                            else -> "创建预约"
                        }
                    )

                }
            }
        }
    }
}

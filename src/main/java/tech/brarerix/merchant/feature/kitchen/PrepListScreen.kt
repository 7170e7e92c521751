/*
 * Shows a kitchen prep screen in one of two modes, chosen by whether a date is selected: a month
 * calendar of prep activity, or one day's prep detail split into tabs. PrepListScreen holds all
 * the state and one reload routine. That routine fetches either the visible month's calendar or
 * the selected day's list, filtered by the chosen scene chip. A LaunchedEffect runs it again
 * whenever the scene, date, month or inventory access changes. The calendar and detail composables
 * hold no state and report clicks back through callbacks, and the helpers at the end format money,
 * quantities, shortages and order summary lines.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.PrepCalendarDay
import tech.brarerix.merchant.core.models.PrepCalendarPayload
import tech.brarerix.merchant.core.models.PrepListDish
import tech.brarerix.merchant.core.models.PrepListIngredient
import tech.brarerix.merchant.core.models.PrepListOrder
import tech.brarerix.merchant.core.models.PrepListPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrepListScreen(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    onBack: () -> Unit,
    onOpenOrder: (Int) -> Unit = {},
) {
    // Scene, month and selected date are the inputs to each fetch; changing any of them re-runs
    // reload through the LaunchedEffect keys below.
    var scene by remember { mutableStateOf(PrepScene.All) }
    var visibleMonth by remember { mutableStateOf(YearMonth.now()) }
    // Calendar and detail are kept across reloads and never cleared, so earlier content stays on
    // screen while a new request is in flight.
    var calendar by remember { mutableStateOf<PrepCalendarPayload?>(null) }
    // Null means calendar mode; a non-null value is an ISO yyyy-MM-dd string set by a day click
    // and used as the prepList date.
    var selectedDate by remember { mutableStateOf<String?>(null) }
    var detail by remember { mutableStateOf<PrepListPayload?>(null) }
    var detailTab by remember { mutableStateOf(PrepDetailTab.Summary) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Holds the in-flight fetch so that a newer reload can cancel it before starting its own.
    var reloadJob by remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Inventory access decides both whether prepList is asked for inventory data and whether the
    // Ingredients tab exists.
    val hasInventory = access.hasModule("inventory")

    fun reload() {
        // Cancelling first means only the latest request can write results, for example when the
        // scene chip is tapped twice in a row.
        reloadJob?.cancel()
        reloadJob = scope.launch {
            loading = true
            error = null
            // The mode is read when the coroutine starts, so each job fetches for the date, month
            // and scene current at launch.
            if (selectedDate == null) {
                // The range covers the whole visible month, from day 1 to its last day; a 30-day
                // month yields its 1st to its 30th as ISO dates.
                val from = visibleMonth.atDay(1).format(DateTimeFormatter.ISO_LOCAL_DATE)
                val to = visibleMonth.atEndOfMonth().format(DateTimeFormatter.ISO_LOCAL_DATE)
                // runCatching also catches cancellation, so ensureActive rethrows it afterwards;
                // without that, a superseded job could overwrite newer data or show a cancellation
                // message as an error.
                runCatching { api.prepCalendar(from, to, scene.apiValue) }
                    .also { ensureActive() }
                    .onSuccess { calendar = it }
                    .onFailure { error = it.message ?: "加载失败" }
            } else {
                // This branch only runs when selectedDate was non-null at the check above, so the
                // assertion holds for this launch.
                runCatching { api.prepList(selectedDate!!, scene.apiValue, hasInventory) }
                    .also { ensureActive() }
                    .onSuccess { detail = it }
                    .onFailure { error = it.message ?: "加载失败" }
            }
            // This is skipped when the job is cancelled, which is fine because the replacing job
            // has already set loading to true.
            loading = false
        }
    }

    // The effect's own coroutine only triggers reload; the fetch itself runs in the remembered
    // scope and is superseded through reloadJob.
    LaunchedEffect(scene, selectedDate, visibleMonth, hasInventory) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    PrepTopBarNavigation(
                        onBack = onBack,
                        selectedDate = selectedDate,
                        detail = detail,
                        detailTab = detailTab,
                    )
                },
                actions = {
                    PrepTopBarActions(
                        context = context,
                        detail = detail,
                        selectedDate = selectedDate,
                    )
                },
            )
        },
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            // One filter chip per PrepScene value; tapping a chip changes scene, and the effect
            // above then reloads for it.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                PrepScene.values().forEach { item ->
                    FilterChip(
                        selected = scene == item,
                        onClick = { scene = item },
                        label = { PrepSceneLabel(item) },
                    )
                }
            }
            when {
                // The full-screen loading and error panes only appear before either payload has
                // ever loaded; after that, content stays in place during later reloads.
                loading && calendar == null && detail == null -> BoxLoading(Modifier.fillMaxSize())
                error != null && calendar == null && detail == null ->
                    ErrorPane(error!!, Modifier.fillMaxSize()) { reload() }
                // Detail mode wins over the calendar whenever a date is selected, even while its
                // payload is still null.
                selectedDate != null -> PrepDetailContent(
                    detail = detail,
                    selectedDate = selectedDate!!,
                    detailTab = detailTab,
                    hasInventory = hasInventory,
                    onTabChange = { detailTab = it },
                    onOpenOrder = onOpenOrder,
                )
                else -> PrepCalendarContent(
                    calendar = calendar,
                    visibleMonth = visibleMonth,
                    onPrevMonth = { visibleMonth = visibleMonth.minusMonths(1) },
                    onNextMonth = { visibleMonth = visibleMonth.plusMonths(1) },
                    onDayClick = {
                        selectedDate = it
                        detailTab = PrepDetailTab.Summary
                    },
                )
            }
        }
    }
}

/**
 * Lays out the month view: an optional totals card, the month header, a colour legend, and a
 * Monday-first grid of day cells built from prepMonthCells.
 */
@Composable
private fun PrepCalendarContent(
    calendar: PrepCalendarPayload?,
    visibleMonth: YearMonth,
    onPrevMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onDayClick: (String) -> Unit,
) {
    // Day lookups use the ISO date string, which must match eventDate exactly; if two days share
    // an eventDate, associateBy keeps the last one.
    val dayByDate = remember(calendar) { calendar?.days?.associateBy { it.eventDate } ?: emptyMap() }
    // The grid only depends on the month, so it is rebuilt only when the month changes, not when
    // calendar data arrives.
    val gridCells = remember(visibleMonth) { prepMonthCells(visibleMonth) }
    // These labels start on Monday to match the leading blanks computed in prepMonthCells.
    val dowLabels = listOf("一", "二", "三", "四", "五", "六", "日")
    val today = LocalDate.now()

    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The totals card is added only when the payload has totals.
        calendar?.totals?.let { item { PrepCalendarTotalsCard(it) } }
        item {
            PrepMonthHeader(
                visibleMonth = visibleMonth,
                onPrevMonth = onPrevMonth,
                onNextMonth = onNextMonth,
            )
        }
        item {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The dot colours match the tone that PrepCalendarDayCell uses for confirmed days
                // and for RSVP-pending days.
                Box(
                    Modifier.size(9.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary),
                )
                Text("已确认备餐", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(8.dp))
                Box(
                    Modifier.size(9.dp).clip(CircleShape).background(MaterialTheme.colorScheme.tertiary),
                )
                Text("仅待确认 RSVP", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        item {
            Column {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    dowLabels.forEach { dow ->
                        Text(
                            dow,
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // Cells are split into weeks of seven; the grid has no trailing blanks, so the
                // last week can be short.
                gridCells.chunked(7).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { date ->
                            Box(Modifier.weight(1f)) {
                                if (date == null) {
                                    // Blank cells use the same 52dp height as day cells so that
                                    // every week row lines up.
                                    Spacer(Modifier.height(52.dp))
                                } else {
                                    // The same ISO format is used both for the lookup key and for
                                    // the click value, so the selected date matches the calendar's
                                    // eventDate.
                                    PrepCalendarDayCell(
                                        date = date,
                                        day = dayByDate[date.format(DateTimeFormatter.ISO_LOCAL_DATE)],
                                        isToday = date == today,
                                        onClick = { onDayClick(date.format(DateTimeFormatter.ISO_LOCAL_DATE)) },
                                    )
                                }
                            }
                        }
                        // This pads a short final week; for example, a 31-day month starting on
                        // Wednesday has 33 cells, so its fifth row has 5 cells and gets 2 spacers.
                        repeat(7 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

/**
 * Draws one tappable day tile whose background strength grows with the order count and whose
 * colour switches to tertiary when RSVPs are pending.
 */
@Composable
private fun PrepCalendarDayCell(
    date: LocalDate,
    day: PrepCalendarDay?,
    isToday: Boolean,
    onClick: () -> Unit,
) {
    // Days missing from the payload count as zero orders with no flags.
    val orders = day?.orderCount ?: 0
    val hasActivity = day?.hasActivity == true
    val hasRsvpPending = day?.hasRsvpPending == true
    // A pending RSVP sets the tone even when the day also has confirmed activity.
    val tone = if (hasRsvpPending) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.primary
    // Traced: 1 order gives 0.18, 3 give 0.30, 4 give 0.36; at 5 or more the count is clamped to
    // 5, giving 0.42, which the outer minOf caps at 0.38.
    val fillAlpha = when {
        orders <= 0 -> 0f
        else -> minOf(0.12f + minOf(orders, 5) * 0.06f, 0.38f)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(tone.copy(alpha = fillAlpha))
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(
            date.dayOfMonth.toString(),
            fontWeight = if (isToday) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Activity takes precedence, so a day with both flags shows its order count, drawn in the
        // tertiary tone.
        when {
            hasActivity -> Text(
                "${orders}单",
                color = tone,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall,
            )
            hasRsvpPending -> Text(
                "RSVP",
                color = MaterialTheme.colorScheme.tertiary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall,
            )
            else -> Spacer(Modifier.height(14.dp))
        }
    }
}

// Monday-first month grid; leading nulls pad the first week.
private fun prepMonthCells(visibleMonth: YearMonth): List<LocalDate?> {
    // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so a month starting on Sunday gets 6
    // blanks and one starting on Monday gets none.
    val firstDow = visibleMonth.atDay(1).dayOfWeek.value
    val leadingBlanks = firstDow - 1
    val days = visibleMonth.lengthOfMonth()
    val cells = mutableListOf<LocalDate?>()
    repeat(leadingBlanks) { cells.add(null) }
    for (day in 1..days) cells.add(visibleMonth.atDay(day))
    return cells
}

/**
 * Shows the selected day's header, its tab row and the active tab's rows in one lazy list; detail
 * may still be null while loading, and then every tab shows its empty state.
 */
@Composable
private fun PrepDetailContent(
    detail: PrepListPayload?,
    selectedDate: String,
    detailTab: PrepDetailTab,
    hasInventory: Boolean,
    onTabChange: (PrepDetailTab) -> Unit,
    onOpenOrder: (Int) -> Unit,
) {
    // The Ingredients tab is only offered with inventory access; the Ingredients branch below
    // still handles that tab when access is missing.
    val tabs = buildList {
        add(PrepDetailTab.Summary)
        add(PrepDetailTab.Orders)
        if (hasInventory) add(PrepDetailTab.Ingredients)
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { PrepDetailHeader(selectedDate, detail, hasInventory) }
        item { PrepDetailTabs(tabs, detailTab, onTabChange) }

        when (detailTab) {
            // The summary stacks up to three dish sections: confirmed dishes, draft pre-orders and
            // RSVP-based suggestions. The last two appear only when non-empty.
            PrepDetailTab.Summary -> {
                item { PrepSectionHeader("已确认备餐 · 菜品汇总") }
                val dishes = detail?.dishes.orEmpty()
                if (dishes.isEmpty()) {
                    item { EmptyState("当天暂无已确认备餐订单") }
                } else {
                    // Keys get a per-section prefix so that the same dish name and quantity can
                    // appear in more than one section of this single list.
                    items(dishes.size, key = { "d-${dishes[it].name}-${dishes[it].qty}" }) {
                        PrepDishRow(dishes[it])
                    }
                }

                val dishesDraft = detail?.dishesDraft.orEmpty()
                if (dishesDraft.isNotEmpty()) {
                    item { Spacer(Modifier.height(4.dp)) }
                    item { PrepSectionHeader("预点（草稿）· 不含 RSVP") }
                    items(dishesDraft.size, key = { "dr-${dishesDraft[it].name}-${dishesDraft[it].qty}" }) {
                        PrepDishRow(dishesDraft[it], color = MaterialTheme.colorScheme.primary)
                    }
                }

                val suggested = detail?.dishesSuggested.orEmpty()
                if (suggested.isNotEmpty()) {
                    item { Spacer(Modifier.height(4.dp)) }
                    item { PrepSectionHeader("建议含 RSVP · 待确认") }
                    items(suggested.size, key = { "s-${suggested[it].name}-${suggested[it].qty}" }) {
                        PrepDishRow(
                            suggested[it],
                            color = MaterialTheme.colorScheme.tertiary,
                            label = "RSVP",
                        )
                    }
                }
            }
            PrepDetailTab.Orders -> {
                item { PrepSectionHeader("已确认备餐 · 订单明细") }
                val orders = detail?.orders.orEmpty()
                if (orders.isEmpty()) item { EmptyState("暂无备餐订单") }
                else items(orders.size, key = { orders[it].orderId ?: orders[it].orderNumber.orEmpty() }) {
                    PrepOrderRow(orders[it], onClick = onOpenOrder)
                }
            }
            PrepDetailTab.Ingredients -> {
                if (!hasInventory) {
                    item { EmptyState("当前账户未开通 inventory 模块，无法查看备餐用料。") }
                } else if (detail?.bomAvailable != true) {
                    item { EmptyState("当天菜品尚未配置 BOM，显示为菜品汇总。") }
                } else if (detail.ingredients.isEmpty()) {
                    item { EmptyState("暂无按 BOM 汇总的用料。") }
                } else {
                    item { PrepSectionHeader("按 BOM 汇总的用料") }
                    items(detail.ingredients.size, key = { detail.ingredients[it].ingredientId ?: detail.ingredients[it].name.orEmpty() }) {
                        PrepIngredientRow(detail.ingredients[it])
                    }
                }
            }
        }
    }
}

/**
 * Shows a dish name with an optional tag on the left, and its quantity and optional revenue on the
 * right; a null quantity shows as ×0.
 */
@Composable
private fun PrepDishRow(
    item: PrepListDish,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    label: String? = null,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(item.name ?: "—")
            label?.let {
                // The tag is always drawn in the tertiary colour, whatever colour the quantity
                // uses.
                Text(it, color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.labelSmall)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Text("×${item.qty ?: 0}", color = color)
            // Revenue is shown only when present and non-blank, formatted through prepMoney.
            item.revenue?.takeIf { it.isNotBlank() }?.let {
                Text(prepMoney(it), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Shows one order as a card with its number, subtotal, summary line and optional RSVP and draft
 * line counts.
 */
@Composable
private fun PrepOrderRow(order: PrepListOrder, onClick: (Int) -> Unit) {
    val orderId = order.orderId
    // Only a positive order id makes the card tappable, so onClick never receives null, zero or
    // negative ids.
    val itemModifier = if (orderId != null && orderId > 0) {
        Modifier.clickable { onClick(orderId) }
    } else {
        Modifier
    }
    Card(Modifier.fillMaxWidth().then(itemModifier)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("#${order.orderNumber ?: "—"}", fontWeight = FontWeight.SemiBold)
                order.diningSubtotal?.takeIf { it.isNotBlank() }?.let {
                    Text(prepMoney(it), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Text(orderMeta(order), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // A missing count is treated as zero and hides its label.
            val rsvpLines = order.rsvpSuggestedLineCount ?: 0
            if (rsvpLines > 0) {
                Text(
                    "RSVP $rsvpLines",
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            val draftLines = order.draftLineCount ?: 0
            if (draftLines > 0) {
                Text(
                    "预点 $draftLines",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Shows an ingredient's required quantity, its stock and any shortfall, all in the ingredient's
 * unit, plus an optional line cost.
 */
@Composable
private fun PrepIngredientRow(item: PrepListIngredient) {
    // The shortfall is computed once and drives both the colour of the quantity and the extra
    // shortfall label.
    val shortageQty = prepShortage(item.qty, item.stockQty)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(item.name ?: "—")
            Text(
                prepQtyLabel(item.qty, item.unit),
                color = if (shortageQty > 0) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onSurface,
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                item.stockQty?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        "库存 ${prepQtyLabel(it, item.unit)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (shortageQty > 0) {
                    // The shortfall is a Double, so its toString shows values such as 1.5 or 2.0
                    // before the unit is added.
                    Text(
                        "缺口 ${prepQtyLabel(shortageQty.toString(), item.unit)}",
                        color = MaterialTheme.colorScheme.tertiary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            item.lineCost?.takeIf { it.isNotBlank() }?.let {
                Text(prepMoney(it), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Builds the order summary line from whichever parts are present: contact, resource, guests,
 * confirmed and draft line counts, and scene. Parts are joined with a middle dot, for example a
 * contact, a resource and 4 guests give three parts.
 */
private fun orderMeta(order: PrepListOrder): String = buildList {
    order.contactName?.takeIf { it.isNotBlank() }?.let(::add)
    order.resourceName?.takeIf { it.isNotBlank() }?.let(::add)
    order.guestCount?.takeIf { it > 0 }?.let { add("${it}位") }
    order.lineCount?.takeIf { it > 0 }?.let { add("${it}道已确认") }
    order.draftLineCount?.takeIf { it > 0 }?.let { add("${it}道预点") }
    // Blank and all scenes add nothing; walk_in gets one label, and any other value gets the
    // second label.
    order.prepScene?.takeIf { it.isNotBlank() && it != "all" }?.let { add(if (it == "walk_in") "散台" else "宴会") }
}.joinToString(" · ").ifBlank { "—" }

/**
 * Two-decimal formatting with Locale.ROOT keeps a dot as the separator before trailing zeros and
 * the dot are trimmed: "30" becomes ¥30, "12.50" becomes ¥12.5, "0" becomes ¥0, and a non-numeric
 * value is shown as given after the sign.
 */
internal fun prepMoney(raw: String): String =
    "¥${raw.toDoubleOrNull()?.let { "%.2f".format(Locale.ROOT, it).trimEnd('0').trimEnd('.') } ?: raw}"

/**
 * A null or blank quantity shows as 0, and a blank unit is left off: ("2.5", "kg") gives "2.5 kg",
 * while (null, null) gives "0".
 */
private fun prepQtyLabel(qty: String?, unit: String?): String {
    val normalizedQty = qty?.trim().orEmpty().ifBlank { "0" }
    val normalizedUnit = unit?.trim().orEmpty()
    return if (normalizedUnit.isBlank()) normalizedQty else "$normalizedQty $normalizedUnit"
}

/**
 * Values that don't parse count as 0.0 and the result never drops below zero: need 5 against stock
 * 3.5 gives 1.5, and missing stock makes the whole need a shortfall.
 */
private fun prepShortage(need: String?, stock: String?): Double {
    val needValue = need?.toDoubleOrNull() ?: 0.0
    val stockValue = stock?.toDoubleOrNull() ?: 0.0
    return max(0.0, needValue - stockValue)
}

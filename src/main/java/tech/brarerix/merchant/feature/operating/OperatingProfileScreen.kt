/*
 * Shows and edits a merchant's operating profile: which feature modules are on, the default home
 * screen, a multi-resource wizard flag, and an industry preset with an optional venue mode. The
 * screen loads the profile from MerchantConsoleApi on first composition and copies it into local
 * Compose state through applyLoaded; every control edits only that local state. Saving sends the
 * edited modules, home and wizard flag, while applying a preset sends only the chosen industry and
 * venue mode. After a successful write, the server's reply is fed back through applyLoaded and
 * then AccessRepository.refresh is called, so the form reflects the last answer from the server.
 */
package tech.brarerix.merchant.feature.operating

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.models.OperatingProfilePatchBody
import tech.brarerix.merchant.core.models.OperatingProfilePayload
import tech.brarerix.merchant.core.models.OperatingProfileVenueChoice
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * Modules that save always sends, whether or not any switch is on for them. They have no switch in
 * TOGGLABLE_MODULES and are also the two fixed default-home options.
 */
private val CORE_MODULES = setOf("dashboard", "orders")

/**
 * Module codes paired with their label resources. The order here is the order the switches appear
 * in, and a code gets a row only when it is enabled, listed by the server as optional, or one of
 * the two always-offered codes.
 */
private val TOGGLABLE_MODULES: List<Pair<String, Int>> = listOf(
    "reports" to R.string.op_module_reports,
    "services" to R.string.op_module_services,
    "packages" to R.string.op_module_packages,
    "booking_timeline" to R.string.op_module_booking,
    "resource_queue" to R.string.op_module_frontdesk,
    "team" to R.string.op_module_team,
    "reviews" to R.string.op_module_reviews,
    "earnings" to R.string.op_module_earnings,
    "media" to R.string.op_module_media,
    "loyalty" to R.string.op_module_loyalty,
)

/**
 * All screen state is held with remember rather than rememberSaveable, so it is lost when the
 * screen leaves composition; unsaved edits then survive only if they were already saved to the
 * server.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OperatingProfileScreen(
    api: MerchantConsoleApi,
    accessRepository: AccessRepository,
    onBack: () -> Unit,
) {
    // Last profile returned by the server. It is null until the first load succeeds, and several
    // checks below use that null to tell the first load apart from a later refresh.
    var payload by remember { mutableStateOf<OperatingProfilePayload?>(null) }
    // Held as a State object and read through .value. Each switch replaces the whole set rather
    // than mutating it, so the value changes and homeOptions recomputes.
    val enabledModules = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Code of the screen opened first. A blank value from the server, or a blank value at save
    // time, falls back to dashboard.
    var defaultHome by remember { mutableStateOf("dashboard") }
    var wizardMultiResource by remember { mutableStateOf(false) }
    // Preset code chosen in the industry menu. Empty means nothing is picked, and that keeps the
    // apply button disabled.
    var selectedIndustry by remember { mutableStateOf("") }
    // Venue mode code within the selected preset. It is reset to empty whenever an industry is
    // picked, so a mode from another preset never carries over.
    var selectedVenueMode by remember { mutableStateOf("") }
    var industryMenuExpanded by remember { mutableStateOf(false) }
    var homeMenuExpanded by remember { mutableStateOf(false) }
    // Load failure text. It is displayed only while payload is null; after a good load, a failed
    // refresh leaves the old form on screen.
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    var applyingPreset by remember { mutableStateOf(false) }
    // Result line under the form for save, preset and validation outcomes. Each action clears it
    // before its request starts.
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Copies a server payload into every editable field, overwriting any local edits. It is called
    // after load, save and preset. A missing multi_resource key, or any value other than true,
    // reads as false.
    fun applyLoaded(p: OperatingProfilePayload) {
        payload = p
        enabledModules.value = p.modules.toSet()
        defaultHome = p.defaultHome.ifBlank { "dashboard" }
        wizardMultiResource = p.wizard["multi_resource"] == true
        selectedIndustry = p.profileIndustry.orEmpty()
        selectedVenueMode = p.venueMode.orEmpty()
    }

    // Runs on the composition's scope. loading stays true for the whole request and is cleared
    // after success and failure alike, so the refresh button re-enables either way. The error text
    // falls back to fixed text when the exception has no message.
    fun reload() {
        scope.launch {
            loading = true
            error = null
            runCatching { api.operatingProfile() }
                .onSuccess { applyLoaded(it) }
                .onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }

    // Keyed on Unit, so the first load runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { reload() }

    // Derived afresh on each recomposition. preset is the entry whose code matches
    // selectedIndustry, or null when none does, and a null preset also leaves venueModeChoices
    // empty.
    val profilePresets = payload?.profilePresets.orEmpty()
    val preset = profilePresets.find { it.code == selectedIndustry }
    val venueModeChoices = preset?.venueModeChoices.orEmpty()
    // These strings are read here because stringResource is composable and cannot be called inside
    // the coroutines that later assign message.
    val savedMessage = stringResource(R.string.common_saved)
    val presetAppliedMessage = stringResource(R.string.op_preset_applied)
    val venueRequiredMessage = stringResource(R.string.op_venue_mode_required)

    fun save() {
        scope.launch {
            saving = true
            message = null
            // The core modules are merged in before sending, and the list is sorted so the same
            // choice always gives the same order. For example, enabled {team, reports} is sent as
            // [dashboard, orders, reports, team].
            val modules = CORE_MODULES.union(enabledModules.value).toList().sorted()
            // The default home is trimmed, and a blank value falls back to dashboard. The wizard
            // map carries only the multi_resource flag.
            runCatching {
                api.updateOperatingProfile(
                    OperatingProfilePatchBody(
                        modules,
                        defaultHome.trim().ifBlank { "dashboard" },
                        mapOf("multi_resource" to wizardMultiResource),
                    ),
                )
            }.onSuccess {
                // The server's reply, not the body that was sent, becomes local state.
                // AccessRepository.refresh is called only on success.
                applyLoaded(it)
                message = savedMessage
                accessRepository.refresh()
            }.onFailure { message = it.message ?: "保存失败" }
            saving = false
        }
    }

    // Takes the venue choices as they are shown on screen. It returns without a request when no
    // industry is picked. Otherwise it sends the industry, the venue mode (or null when that is
    // empty) and a fixed true third argument.
    fun applyPreset(venueChoices: List<OperatingProfileVenueChoice>) {
        if (selectedIndustry.isBlank()) return
        // A preset that offers venue modes needs one picked before it can be applied.
        if (venueChoices.isNotEmpty() && selectedVenueMode.isBlank()) {
            message = venueRequiredMessage
            return
        }
        scope.launch {
            applyingPreset = true
            message = null
            runCatching {
                api.applyOperatingProfilePreset(
                    selectedIndustry,
                    selectedVenueMode.ifBlank { null },
                    true,
                )
            }.onSuccess {
                // As with save, the reply overwrites the whole form, including modules and default
                // home, so unsaved switch edits made before applying are replaced.
                applyLoaded(it)
                message = presetAppliedMessage
                accessRepository.refresh()
            }.onFailure { message = it.message ?: "应用失败" }
            applyingPreset = false
        }
    }

    // Labels are resolved before remember so they can serve as its keys; new strings, for example
    // after a locale change, rebuild the list.
    val homeDashboard = stringResource(R.string.op_home_dashboard)
    val homeOrders = stringResource(R.string.op_home_orders)
    val homeFrontdesk = stringResource(R.string.op_home_frontdesk)

    // Default-home choices are dashboard and orders, plus a front-desk option only while
    // resource_queue is enabled. For example, enabled {team} gives two options, and switching
    // resource_queue on gives three.
    val homeOptions = remember(enabledModules.value, homeDashboard, homeOrders, homeFrontdesk) {
        buildList {
            add("dashboard" to homeDashboard)
            add("orders" to homeOrders)
            if (enabledModules.value.contains("resource_queue")) {
                add("resource-queue" to homeFrontdesk)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.more_operating)) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null) } },
                actions = {
                    TextButton(
                        onClick = { reload() },
                        enabled = !loading,
                    ) {
                        Text(stringResource(R.string.common_refresh))
                    }
                    TextButton(
                        onClick = { save() },
                        // Nothing to save until a profile has loaded: saving then would switch
                        // off every module but the core ones.
                        enabled = !saving && !loading && payload != null,
                    ) {
                        Text(if (saving) stringResource(R.string.common_saving) else stringResource(R.string.common_save))
                    }
                },
            )
        },
    ) { padding ->
        when {
            // The loading and error panes replace the form only before the first successful load.
            // After that, refreshes and failures keep the form visible.
            loading && payload == null -> BoxLoading(Modifier.padding(padding))
            error != null && payload == null -> ErrorPane(error!!, Modifier.padding(padding)) { reload() }
            else -> Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The whole preset section appears only when the server lists at least one preset.
                if (profilePresets.isNotEmpty()) {
                    Text(stringResource(R.string.op_category_section), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    ExposedDropdownMenuBox(
                        expanded = industryMenuExpanded,
                        onExpandedChange = { industryMenuExpanded = it },
                    ) {
                        // Read-only field that shows the chosen preset's label, or the placeholder
                        // when no preset code matches selectedIndustry.
                        TextField(
                            value = preset?.label ?: "",
                            onValueChange = {},
                            readOnly = true,
                            placeholder = { Text(stringResource(R.string.op_category_pick)) },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = industryMenuExpanded) },
                            modifier = Modifier
                                .menuAnchor(MenuAnchorType.PrimaryEditable, enabled = true)
                                .fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                        )
                        // Picking an industry only changes local selection. Modules and default
                        // home stay as they are until the preset is applied.
                        ExposedDropdownMenu(expanded = industryMenuExpanded, onDismissRequest = { industryMenuExpanded = false }) {
                            profilePresets.forEach { p ->
                                DropdownMenuItem(
                                    text = { Text(p.label) },
                                    onClick = {
                                        selectedIndustry = p.code
                                        selectedVenueMode = ""
                                        industryMenuExpanded = false
                                    },
                                )
                            }
                        }
                    }
                    if (venueModeChoices.isNotEmpty()) {
                        Text(stringResource(R.string.op_venue_mode_label), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                        Text(
                            stringResource(R.string.op_venue_mode_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // Picking a venue mode also adopts that mode's default home when it has a
                        // non-blank one, before anything is saved or applied.
                        venueModeChoices.forEach { choice ->
                            VenueModeCard(
                                choice = choice,
                                selected = choice.code == selectedVenueMode,
                                onClick = {
                                    selectedVenueMode = choice.code
                                    choice.defaultHome.takeIf { it.isNotBlank() }?.let { defaultHome = it }
                                },
                            )
                        }
                    }
                    preset?.description?.takeIf { it.isNotBlank() }?.let { desc ->
                        Text(desc, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // Enabled as soon as an industry is picked. The venue-mode requirement is
                    // checked inside applyPreset, which shows a message instead of disabling this
                    // button.
                    TextButton(
                        enabled = selectedIndustry.isNotBlank() && !applyingPreset,
                        onClick = { applyPreset(venueModeChoices) },
                    ) {
                        Text(stringResource(R.string.op_apply_preset))
                    }
                }

                Text(stringResource(R.string.op_default_home_section), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                ExposedDropdownMenuBox(
                    expanded = homeMenuExpanded,
                    onExpandedChange = { homeMenuExpanded = it },
                ) {
                    // Shows the label matching defaultHome. When the code is not among
                    // homeOptions, such as resource-queue after resource_queue is switched off,
                    // the dashboard label is shown while defaultHome keeps its value, and that
                    // value is what save sends.
                    TextField(
                        value = homeOptions
                            .find { it.first == defaultHome }
                            ?.second
                            ?: stringResource(R.string.op_home_dashboard),
                        onValueChange = {},
                        readOnly = true,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = homeMenuExpanded) },
                        modifier = Modifier
                            .menuAnchor(MenuAnchorType.PrimaryEditable, enabled = true)
                            .fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                    )
                    ExposedDropdownMenu(expanded = homeMenuExpanded, onDismissRequest = { homeMenuExpanded = false }) {
                        homeOptions.forEach { (code, label) ->
                            DropdownMenuItem(
                                text = { Text(label) },
                                onClick = {
                                    defaultHome = code
                                    homeMenuExpanded = false
                                },
                            )
                        }
                    }
                }

                Text(stringResource(R.string.op_modules_section), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // Modules the server marks as optional. Together with the enabled modules and the
                // two listed codes, they decide which switches appear.
                val optional = payload?.optionalModules.orEmpty()
                TOGGLABLE_MODULES.forEach { (code, labelRes) ->
                    // Front-desk queue and booking timeline are always offered.
                    if (code in enabledModules.value || optional.contains(code) || code in setOf("resource_queue", "booking_timeline")) {
                        Row(
                            Modifier.fillMaxWidth(),
                            Arrangement.SpaceBetween,
                            Alignment.CenterVertically,
                        ) {
                            Text(stringResource(labelRes))
                            // Each toggle builds a new set. A module switched off keeps its row
                            // only if it is optional or always offered; otherwise its row
                            // disappears at the next recomposition.
                            Switch(
                                checked = code in enabledModules.value,
                                onCheckedChange = { on ->
                                    enabledModules.value = if (on) enabledModules.value + code else enabledModules.value - code
                                },
                            )
                        }
                    }
                }

                // The multi-resource switch appears only when the loaded wizard map has that key,
                // whatever its value.
                if (payload?.wizard?.containsKey("multi_resource") == true) {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                        Text(stringResource(R.string.op_multi_resource))
                        Switch(checked = wizardMultiResource, onCheckedChange = { wizardMultiResource = it })
                    }
                }

                // Success and failure messages share the same primary colour.
                message?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }
}

/**
 * Clickable card for one venue mode. Selection only changes the border, the tint and a check icon;
 * the caller decides what a click does.
 */
@Composable
private fun VenueModeCard(
    choice: OperatingProfileVenueChoice,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // One shape is shared by clip, border and background so the fill and the click ripple stay
    // inside the outline.
    val shape = RoundedCornerShape(12.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(
                width = 1.dp,
                color = if (selected) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.outlineVariant,
                shape = shape,
            )
            .background(
                if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)
                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
            )
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically,
        ) {
            Text(
                choice.label,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            if (selected) {
                Icon(
                    Icons.Outlined.CheckCircle,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
        // Subtitle and description are left out when blank, rather than taking up an empty row.
        if (choice.subtitle.isNotBlank()) {
            Text(
                choice.subtitle,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
            )
        }
        if (choice.description.isNotBlank()) {
            Text(
                choice.description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // At most four includes and two excludes are listed; any further entries are simply not
        // shown on the card.
        choice.includes.take(4).forEach { item ->
            Text(
                "✓ $item",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        choice.excludes.take(2).forEach { item ->
            Text(
                "– $item",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline,
            )
        }
        Spacer(Modifier.height(2.dp))
    }
}

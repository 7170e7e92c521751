/*
 * Shows one team member for editing and writes changes back through the console API. reload
 * fetches the member list and picks the entry whose id matches memberId, fetches the permission
 * catalog, then copies the member's fields into separate form state that the inputs edit. Saving
 * and deactivating both run in the screen's coroutine scope; on success they call onSaved and then
 * onBack, and on failure they put a message in error, which is shown above the form. Owner
 * accounts and callers without canManage get a read-only view with no save action.
 */
package tech.brarerix.merchant.feature.team

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MemberUpdateBody
import tech.brarerix.merchant.core.models.PermissionCatalogGroup
import tech.brarerix.merchant.core.models.TeamMember
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading

/**
 * 编辑成员：显示名、角色、在职、权限分组勾选。
 * 店主账号禁止编辑。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamMemberEditScreen(
    memberId: Int,
    api: MerchantConsoleApi,
    canManage: Boolean,
    onBack: () -> Unit,
    onSaved: () -> Unit = {},
) {
    // Stays null until a load finds a member whose id equals memberId, so a missing id and a
    // failed first load both leave it null and lead to the message branch below.
    var member by remember { mutableStateOf<TeamMember?>(null) }
    var groups by remember { mutableStateOf<List<PermissionCatalogGroup>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // disp, role, active and checked are the editable copy of the member: reload seeds them and
    // saveAll sends them. The defaults here only matter before the first load.
    var disp by remember { mutableStateOf("") }
    var role by remember { mutableStateOf("staff") }
    var active by remember { mutableStateOf(true) }
    var checked by remember { mutableStateOf(setOf<String>()) }
    var deactivateConfirm by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Errors from either request are caught by runCatching and never escape the coroutine. If
    // members() succeeds but permissionCatalog() throws, member is already updated while groups
    // keeps its earlier value.
    fun reload() {
        scope.launch {
            loading = true
            error = null
            runCatching {
                val r = api.members()
                // firstOrNull takes the first matching entry; when no entry matches, member
                // becomes null.
                member = r.members.firstOrNull { it.id == memberId }
                groups = api.permissionCatalog().groups
            }.onFailure { e ->
                error = e.message ?: "加载失败"
            }
            // Runs after both success and failure, whenever member is non-null, so each reload
            // overwrites any unsaved edits in the form.
            member?.let { m ->
                disp = m.displayName ?: ""
                role = m.role
                active = m.isActive
                checked = m.grantedPermissions.toSet()
            }
            // Cleared on both paths, so a failed load ends the spinner and shows either the form
            // or the error text.
            loading = false
        }
    }

    // Keyed on memberId, so the load runs on first composition and runs again only when a
    // different member id is passed.
    LaunchedEffect(memberId) {
        reload()
    }

    // Clears the previous message first, so an old load or save error does not stay on screen
    // after a new attempt.
    suspend fun saveAll() {
        error = null
        try {
            // Sends every edited field at once. Permissions go as the keys ticked, starting from the
            // member's current grants; the set keeps each key once.
            api.updateMember(
                memberId,
                MemberUpdateBody(
                    displayName = disp.ifBlank { null },
                    role = role,
                    isActive = active,
                    grantedPermissions = checked.toList(),
                ),
            )
            // Runs only if the update returns without throwing, and onSaved is called before
            // leaving. On failure the screen stays open with error holding the message, or a
            // fallback text when there is none.
            onSaved()
            onBack()
        } catch (e: Throwable) {
            error = e.message ?: "保存失败"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("编辑成员") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    if (canManage && member?.isOwner == false) {
                        // The condition is false while member is null, because null == false is
                        // false, so the button only appears once a non-owner member has loaded.
                        TextButton(onClick = { scope.launch { saveAll() } }, content = {
                            Text("保存")
                        })
                    }
                },
            )
        },
    ) { padding ->
        if (loading && member == null) {
            // The spinner replaces the content only while no member is known. During a reload with
            // a member already present, the form stays visible.
            BoxLoading(Modifier.padding(padding))
            // Ends the content lambda early, so nothing below is drawn in this state.
            return@Scaffold
        }
        val m = member
        if (m == null) {
            Column(Modifier.padding(padding).padding(24.dp)) {
                // The load error text wins when one exists. Otherwise the fallback covers a
                // successful load that found no matching id.
                Text(error ?: "成员不存在", color = MaterialTheme.colorScheme.error)
            }
            return@Scaffold
        }
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The heading uses the member's stored name rather than disp, so typing in the field
            // does not change it.
            Text(m.displayName ?: "成员", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            m.phone?.let { p -> Text(p, style = MaterialTheme.typography.bodySmall) }
            error?.let { msg -> Text(msg, color = MaterialTheme.colorScheme.error) }
            // The owner check comes first, so an owner is shown read-only even to a caller who has
            // canManage.
            if (m.isOwner) {
                Text("店主账号不可编辑权限", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f))
            } else if (!canManage) {
                Text("无 member.manage 权限，仅可查看", color = MaterialTheme.colorScheme.error)
            } else {
                OutlinedTextField(
                    value = disp,
                    onValueChange = { disp = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("显示名称") },
                )
                Text(
                    text = "角色",
                    style = MaterialTheme.typography.titleMedium,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Only these three role keys have chips. A member whose role is some other
                    // value shows no chip selected, and that role is sent back unchanged unless a
                    // chip is tapped.
                    listOf("manager" to "经理", "staff" to "员工", "finance" to "财务").forEach { (key, label) ->
                        FilterChip(
                            selected = role == key,
                            onClick = { role = key },
                            label = { Text(label) },
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = active, onCheckedChange = { active = it })
                    Text("在职")
                }
                Text(
                    text = "权限",
                    style = MaterialTheme.typography.titleMedium,
                )
                // Checkboxes exist only for catalog items. A granted key that is missing from the
                // catalog has no row, but it stays in checked and is sent again on save.
                groups.forEach { g ->
                    Text(g.labelZh, style = MaterialTheme.typography.labelLarge)
                    g.items.forEach { it ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = (it.key in checked),
                                onCheckedChange = { c ->
                                    checked = if (c) {
                                        // Adding a key that is already present, or removing an
                                        // absent one, leaves the set unchanged. A new set is
                                        // assigned each time, and that assignment is what triggers
                                        // recomposition.
                                        checked + it.key
                                    } else {
                                        checked - it.key
                                    }
                                },
                            )
                            Text(it.labelZh)
                        }
                    }
                }
                // Only raises the flag. The confirmation dialog itself is drawn after the
                // Scaffold.
                TextButton(
                    onClick = { deactivateConfirm = true },
                    content = {
                        Text("停用成员", color = MaterialTheme.colorScheme.error)
                    },
                )
            }
        }
    }

    // Composed outside the Scaffold content, so the dialog can appear over any of its states.
    if (deactivateConfirm) {
        AlertDialog(
            onDismissRequest = { deactivateConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            try {
                                // Deactivation uses its own endpoint. Unsaved form edits are not
                                // included.
                                api.deactivateMember(memberId)
                                // Same exit order as saving: onSaved, then onBack.
                                onSaved()
                                onBack()
                            } catch (e: Throwable) {
                                // Closing the dialog on failure leaves the error message visible
                                // in the form underneath.
                                deactivateConfirm = false
                                error = e.message ?: "停用失败"
                            }
                        }
                    },
                    content = {
                        Text("停用")
                    },
                )
            },
            dismissButton = {
                TextButton(onClick = { deactivateConfirm = false }, content = {
                    Text("取消")
                })
            },
            title = { Text("停用成员") },
            text = { Text("停用后该成员将无法登录本店。") },
        )
    }
}

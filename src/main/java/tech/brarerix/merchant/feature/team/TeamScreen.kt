/*
 * Shows a team member list for a merchant console, loading it from MerchantConsoleApi into three
 * remembered states (members, error, loading) that reload updates. A load runs on first
 * composition, from the refresh action and from the error pane's retry. Rows can be tapped to edit
 * only when the caller allows management, passes onEditMember and the member is not the owner.
 */
package tech.brarerix.merchant.feature.team

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.TeamMember
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamScreen(
    api: MerchantConsoleApi,
    canManage: Boolean = false,
    onBack: (() -> Unit)? = null,
    onEditMember: ((Int) -> Unit)? = null,
) {
    // On a failed load this state keeps its previous list, so earlier members stay on screen while
    // the error is set.
    val members = remember { mutableStateOf(listOf<TeamMember>()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()

    // The Unit key runs this once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) { reload(scope, loading, error, api, members) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("成员") },
                navigationIcon = {
                    if (onBack != null) IconButton(onClick = onBack) { Text("‹", fontWeight = FontWeight.SemiBold) }
                },
                actions = { TextButton(onClick = { reload(scope, loading, error, api, members) }) { Text("刷新") } },
            )
        },
    ) { padding ->
        when {
            // The spinner replaces content only while nothing is loaded yet; a refresh with
            // members already shown keeps the list visible.
            loading.value && members.value.isEmpty() -> BoxLoading(Modifier.padding(padding))
            // An error shows the full-screen pane only when there are no members; if a list
            // exists, the error is not displayed.
            error.value != null && members.value.isEmpty() -> ErrorPane(error.value!!, Modifier.padding(padding), onRetry = { reload(scope, loading, error, api, members) })
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The guide card is an extra first item, so member rows start after it.
                if (canManage) {
                    item { AccountRoleGuideCard() }
                }
                // Member ids serve as lazy keys and must be unique within the list, since
                // duplicate keys make LazyColumn fail.
                items(members.value, key = { it.id }) { member ->
                    val rowModifier = if (canManage && onEditMember != null && !member.isOwner) {
                        // The id is captured per row, so the callback receives the tapped member's
                        // id.
                        Modifier.clickable { onEditMember(member.id) }
                    } else {
                        Modifier
                    }
                    Card(modifier = Modifier.fillMaxWidth().then(rowModifier)) {
                        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // A null displayName falls back to the id, e.g. id 7 gives "成员 #7".
                            Text(member.displayName ?: "成员 #${member.id}", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                            // The role text is the first non-blank of customRoleName and
                            // roleLabel, else role. Null parts are dropped before joining, e.g.
                            // blank custom name, roleLabel "Cashier", no phone, inactive, not
                            // owner gives "Cashier · 已停用".
                            Text(
                                listOfNotNull(
                                    member.customRoleName?.takeIf { it.isNotBlank() } ?: member.roleLabel?.takeIf { it.isNotBlank() } ?: member.role,
                                    member.phone,
                                    if (!member.isActive) "已停用" else null,
                                    if (member.isOwner) "店主" else null,
                                ).joinToString(" · "),
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Each call starts a separate coroutine, so repeated taps can run overlapping loads that each
 * write the shared states.
 */
private fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    members: MutableState<List<TeamMember>>,
) {
    scope.launch {
        loading.value = true
        // Clearing the error first means a retry that succeeds leaves no stale message.
        error.value = null
        // Failures set the exception message, or fallback text when it is null, and leave members
        // unchanged.
        runCatching { api.members() }
            .onSuccess { members.value = it.members }
            .onFailure { error.value = it.message ?: "加载失败" }
        // This runs after both outcomes, so loading always ends false.
        loading.value = false
    }
}

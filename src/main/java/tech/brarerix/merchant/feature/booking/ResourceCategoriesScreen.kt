/*
 * Lists resource categories as cards and, with write access, lets a category be added through a
 * dialog or deleted from its card. All state lives in MutableState holders that are passed to
 * reloadResourceCategories and to the top-bar and delete helpers, so each of them can refresh the
 * same list. reloadResourceCategories is the shared fetch path: the first composition calls it,
 * and a successful create calls it again. An error is shown above the list rather than instead of
 * it, so a failure keeps the last loaded categories visible.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.ResourceCategoryCreateBody
import tech.brarerix.merchant.core.models.ResourceCategoryDetail
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading

/** The resource categories (zones, floors, room types); with write access they can be added and deleted. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResourceCategoriesScreen(
    api: MerchantConsoleApi,
    canWriteBooking: Boolean,
    onBack: () -> Unit,
) {
    // Holds the last successful fetch; a failed reload leaves it as it was.
    val categories = remember { mutableStateOf<List<ResourceCategoryDetail>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    // Empty means no error.
    val error = remember { mutableStateOf("") }
    val showCreate = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Runs once when the screen enters composition; the fetch itself is launched in the remembered
    // scope by reloadResourceCategories.
    LaunchedEffect(Unit) { reloadResourceCategories(scope, loading, error, api, categories) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("资源分类") },
                navigationIcon = { ResourceCategoriesBackButton(onBack) },
                actions = { ResourceCategoriesActions(canWriteBooking, scope, api, showCreate, loading, error, categories) },
            )
        },
    ) { pad ->
        if (loading.value && categories.value.isEmpty()) {
            // The spinner replaces the list only when nothing is loaded yet; a reload with
            // categories on screen keeps the list.
            BoxLoading(Modifier.padding(pad))
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The error is the first list item.
                if (error.value.isNotEmpty()) item { Text(error.value, color = MaterialTheme.colorScheme.error) }
                // Also shown when the first load failed, under the error text.
                if (categories.value.isEmpty()) item { Text("暂无分类") }
                // Rows are keyed by id so they keep their identity across reloads.
                items(categories.value, key = { it.id }) { c ->
                    Card(Modifier.fillMaxWidth()) {
                        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(c.name)
                                // A missing count is shown as 0.
                                Text("${c.resourceCount ?: 0} 个资源", style = MaterialTheme.typography.bodySmall)
                            }
                            if (canWriteBooking) {
                                // ResourceCategoryDeleteAction is called during composition and
                                // its return value is the click handler; it gets the same holders
                                // the list reads.
                                TextButton(onClick = ResourceCategoryDeleteAction(scope, api, c, loading, error, categories)) { Text("删除") }
                            }
                        }
                    }
                }
            }
        }
    }

    if (showCreate.value) {
        // Remembered inside the if, so the name is dropped when the dialog closes and a reopened
        // dialog starts empty.
        val name = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreate.value = false },
            title = { Text("新增分类") },
            text = { OutlinedTextField(name.value, { name.value = it }, label = { Text("分类名称") }, singleLine = true) },
            confirmButton = {
                TextButton(enabled = name.value.isNotBlank(), onClick = {
                    scope.launch {
                        // Confirm is enabled only for a non-blank name, so the trimmed name sent
                        // here is never empty.
                        runCatching { api.createResourceCategory(ResourceCategoryCreateBody(name = name.value.trim())) }
                            .onSuccess {
                                // The dialog closes only on success; on failure it stays open with
                                // the typed name, and the error appears in the list behind it.
                                showCreate.value = false
                                reloadResourceCategories(scope, loading, error, api, categories)
                            }
                            .onFailure { error.value = it.message ?: "创建失败" }
                    }
                }) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { showCreate.value = false }) { Text("取消") } },
        )
    }
}

/**
 * Launches the fetch and returns at once, so callers do not wait for the result.
 */
internal fun reloadResourceCategories(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    api: MerchantConsoleApi,
    categories: MutableState<List<ResourceCategoryDetail>>,
) {
    scope.launch {
        loading.value = true
        // Clearing the error first means a successful retry removes the old message.
        error.value = ""
        runCatching { api.resourceCategories() }
            .onSuccess { categories.value = it.categories }
            .onFailure { error.value = it.message ?: "加载失败" }
        // Cleared after success and failure alike.
        loading.value = false
    }
}

package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.BookableResourceItem
import tech.brarerix.merchant.core.models.ResourceCreateBody
import tech.brarerix.merchant.core.models.ResourcePatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/** Every bookable resource, active or not; with booking write access they can be added, switched on or off and deleted. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingResourcesManageScreen(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    onBack: () -> Unit,
    onOpenCategories: () -> Unit,
) {
    val resources = remember { mutableStateOf<List<BookableResourceItem>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val showCreate = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val canWrite = access.canWriteBooking

    LaunchedEffect(Unit) { reloadResources(scope, loading, error, api, resources) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(access.resourcePluralLabel()) },
                navigationIcon = { TextButton(onClick = onBack) { Text("返回") } },
                actions = {
                    TextButton(onClick = onOpenCategories) { Text("分类") }
                    if (canWrite) TextButton(onClick = { showCreate.value = true }) { Text("新增") }
                },
            )
        },
    ) { pad ->
        when {
            loading.value && resources.value.isEmpty() -> BoxLoading(Modifier.padding(pad))
            error.value != null && resources.value.isEmpty() ->
                ErrorPane(error.value!!, Modifier.padding(pad)) { reloadResources(scope, loading, error, api, resources) }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                error.value?.let { item { Text(it) } }
                val list = resources.value
                items(list.size, key = { list[it].id }) { i ->
                    ResourceItemContent(list, canWrite, scope, api, loading, error, resources)(this, i)
                }
            }
        }
    }

    if (showCreate.value) {
        val name = remember { mutableStateOf("") }
        val capacity = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreate.value = false },
            title = { Text("新增资源") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(name.value, { name.value = it }, label = { Text("名称") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(capacity.value, { capacity.value = it.filter(Char::isDigit) }, label = { Text("容量") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                TextButton(enabled = name.value.isNotBlank(), onClick = {
                    scope.launch {
                        runCatching {
                            api.createBookableResource(ResourceCreateBody(name = name.value.trim(), capacity = capacity.value.toIntOrNull()))
                        }.onSuccess {
                            showCreate.value = false
                            reloadResources(scope, loading, error, api, resources)
                        }.onFailure { error.value = it.message ?: "创建失败" }
                    }
                }) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { showCreate.value = false }) { Text("取消") } },
        )
    }
}

internal fun reloadResources(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    resources: MutableState<List<BookableResourceItem>>,
) {
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { api.bookableResources(activeOnly = false) }
            .onSuccess { resources.value = it.resources }
            .onFailure { error.value = it.message ?: "加载失败" }
        loading.value = false
    }
}

/** Switches the resource on or off, then reloads the list. */
internal fun editResourceAction(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    item: BookableResourceItem,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    resources: MutableState<List<BookableResourceItem>>,
): () -> Unit = {
    scope.launch {
        runCatching { api.updateBookableResource(item.id, ResourcePatchBody(isActive = !item.isActive)) }
            .onSuccess { reloadResources(scope, loading, error, api, resources) }
            .onFailure { error.value = it.message ?: "保存失败" }
    }
}

/** Deletes the resource, then reloads the list. */
internal fun deleteResourceAction(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    item: BookableResourceItem,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    resources: MutableState<List<BookableResourceItem>>,
): () -> Unit = {
    scope.launch {
        runCatching { api.deleteBookableResource(item.id) }
            .onSuccess { reloadResources(scope, loading, error, api, resources) }
            .onFailure { error.value = it.message ?: "删除失败" }
    }
}

@Composable
internal fun resourceEditLabel(item: BookableResourceItem) {
    Text(if (item.isActive) "停用" else "启用")
}

@Composable
internal fun resourceDeleteLabel() {
    Text("删除")
}

/*
 * Shows a help centre with a list of help documents fetched from the API and a detail view for the
 * one document whose id is selected. All state lives in remembered vars in this composable, and
 * both views share one error string. The list is loaded by reload(), and the detail body is loaded
 * by an effect keyed on detailId and detailRetry. Setting detailId switches to the detail view,
 * which draws and returns early, and clearing it goes back to the list.
 */
package tech.brarerix.merchant.feature.help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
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
import tech.brarerix.merchant.core.models.HelpDocumentDetail
import tech.brarerix.merchant.core.models.HelpDocumentItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpScreen(api: MerchantConsoleApi, onBack: () -> Unit) {
    var documents by remember { mutableStateOf<List<HelpDocumentItem>>(emptyList()) }
    var detail by remember { mutableStateOf<HelpDocumentDetail?>(null) }
    var detailId by remember { mutableStateOf<Int?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var detailLoading by remember { mutableStateOf(false) }
    // This counter exists only as a key of the detail effect, so bumping it re-runs the fetch for
    // the same id.
    var detailRetry by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // The error is cleared before the call. On failure the previous documents are kept, so a
    // failed refresh over a non-empty list leaves the list visible and the error hidden.
    fun reload() {
        scope.launch {
            loading = true
            error = null
            runCatching { documents = api.helpDocuments().documents }
                .onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }

    // The Unit key makes this run once, when the screen enters composition.
    LaunchedEffect(Unit) { reload() }

    // 进入详情时拉正文
    LaunchedEffect(detailId, detailRetry) {
        // A null id means the list view is showing. Going back nulls the id and restarts this
        // effect, which then stops here without fetching.
        val id = detailId ?: return@LaunchedEffect
        detailLoading = true
        runCatching { detail = api.helpDocumentDetail(id) }
            .onFailure {
                // The id is kept on failure, so the detail screen shows the error with a retry.
                error = it.message ?: "加载详情失败"
            }
        detailLoading = false
    }

    if (detailId != null) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(detail?.title?.takeIf { it.isNotBlank() } ?: "文档") },
                    navigationIcon = { TextButton(onClick = { detailId = null; detail = null }) { Text("返回") } },
                )
            },
        ) { innerPadding ->
            when {
                // The spinner shows only while no detail is held yet.
                detailLoading && detail == null -> BoxLoading(Modifier.padding(innerPadding))
                // This is reached after a failed fetch. The message comes from the shared error
                // string, which falls back to a generic text when null.
                detail == null -> ErrorPane(error ?: "加载失败", Modifier.padding(innerPadding)) {
                    detailId?.let {
                        // Incrementing the counter changes an effect key, so the same id is
                        // requested again.
                        detailRetry++
                    }
                }
                else -> {
                    // This is a plain snapshot of the delegated state. It is still typed nullable,
                    // which is why the reads below use safe calls.
                    val doc = detail
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding)
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        doc?.summary?.takeIf { it.isNotBlank() }?.let {
                            Text(
                                text = it,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            )
                        }
                        // A missing or blank body falls back to a placeholder, so the column is
                        // never empty.
                        Text(doc?.content?.takeIf { it.isNotBlank() } ?: "（无正文）")
                    }
                }
            }
        }
        // Returning here keeps the list scaffold from being drawn under the detail view.
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("帮助中心") },
                navigationIcon = { TextButton(onClick = onBack) { Text("返回") } },
                actions = { TextButton(onClick = ::reload) { Text("刷新") } },
            )
        },
    ) { innerPadding ->
        when {
            // Branch order matters. An empty list shows a spinner while loading, then the error
            // pane once a failure is recorded, then a "no documents" pane on an empty success. Any
            // non-empty list wins over all three.
            loading && documents.isEmpty() && error == null -> BoxLoading(Modifier.padding(innerPadding))
            error != null && documents.isEmpty() -> ErrorPane(error!!, Modifier.padding(innerPadding)) { reload() }
            documents.isEmpty() -> ErrorPane("暂无帮助文档", Modifier.padding(innerPadding)) { reload() }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Rows are keyed by document id so they keep their identity across reloads.
                // LazyColumn throws if two documents share an id.
                items(documents.size, key = { documents[it].id }) { index ->
                    val doc = documents[index]
                    // A tap only records the id. The detail effect sees the new key and performs
                    // the fetch.
                    HelpDocumentRow(doc, onClick = {
                        detailId = doc.id
                    })
                }
            }
        }
    }
}

/*
 * Shows a merchant's list of customer reviews with a summary header and lets the merchant reply to
 * any review that has no reply yet. Every piece of screen state lives in remembered Compose state
 * inside this one composable, and the local reload function is the only path that fetches reviews
 * into it. Tapping a review's reply button stores that review as the dialog target; submitting the
 * dialog sends the trimmed text, then clears the target and calls reload so the new reply and
 * updated counts appear.
 */
package tech.brarerix.merchant.feature.reviews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.ReviewItem
import tech.brarerix.merchant.core.models.ReviewReplyBody
import tech.brarerix.merchant.core.models.ReviewsPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReviewsScreen(api: MerchantConsoleApi, onBack: () -> Unit) {
    var payload by remember { mutableStateOf<ReviewsPayload?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Non-null means the reply dialog is open for this review; null closes it.
    var replyTarget by remember { mutableStateOf<ReviewItem?>(null) }
    // One-line status shown under the summary header, set by both a successful and a failed reply
    // submission.
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Each call starts its own coroutine in the composition's scope. A failure sets error, but the
    // previous payload is kept, so after a first successful load a failed refresh leaves the old
    // list on screen.
    fun reload() {
        scope.launch {
            loading = true
            error = null
            // The fetch passes 50 to the API. If the exception has no message, the fallback text
            // becomes the error.
            runCatching { api.reviews(50) }.onSuccess { payload = it }.onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }

    // The Unit key runs the first load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    // An empty list stands in while nothing has loaded, so the branches below can test emptiness
    // without null checks.
    val reviews = payload?.items.orEmpty()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("评价") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
                actions = { TextButton(onClick = { reload() }) { Text("刷新") } },
            )
        },
    ) { padding ->
        when {
            // The spinner and the full-screen error appear only before any payload exists. Once
            // data has loaded, refreshes and errors do not replace the list.
            loading && payload == null -> BoxLoading(Modifier.padding(padding))
            error != null && payload == null ->
                ErrorPane(error!!, Modifier.padding(padding)) { reload() }
            // An empty result reuses the error pane with a retry action instead of showing an
            // empty list.
            reviews.isEmpty() ->
                ErrorPane("暂无评价", Modifier.padding(padding)) { reload() }
            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item {
                    // Each summary value has its own fallback. With no summary and 3 items, the
                    // header reads a count of 3, a dash for the average and 0 unreplied.
                    val s = payload?.summary
                    Text(
                        "共 ${s?.count ?: reviews.size} 条 · 均分 ${s?.avgRating ?: "—"} · 未回复 ${s?.unrepliedCount ?: 0}",
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Because this sits in the header item, a reply failure message shows behind
                    // the still-open dialog.
                    message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                }
                // Keying by review id keeps each row's identity stable when reload reorders or
                // inserts reviews.
                items(reviews, key = { it.id }) { r ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(r.customerDisplayName ?: "顾客", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                            // A preformatted star string wins over the numeric rating, so
                            // overallRating 4 becomes "4★" only when ratingStars is null. Null
                            // parts are dropped, and if both are null the line is empty.
                            val meta = listOfNotNull(r.ratingStars ?: r.overallRating?.let { "${it}★" }, r.createdAt)
                                .joinToString(" · ")
                            Text(meta, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
                            if (!r.title.isNullOrBlank()) Text(r.title, fontWeight = FontWeight.Medium)
                            Text(if (r.content.isNullOrBlank()) "（无正文）" else r.content)
                            // A reply that is only whitespace counts as no reply, so the reply
                            // button appears instead.
                            val reply = r.merchantReply?.trim().orEmpty()
                            if (reply.isNotEmpty()) {
                                Text("商家回复：$reply", style = MaterialTheme.typography.bodySmall)
                            } else {
                                TextButton(
                                    onClick = { replyTarget = r },
                                ) { Text("回复") }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog sits outside the Scaffold and shows whenever a target is set. The draft text is
    // remembered per target id, so opening the dialog for a different review starts from an empty
    // field.
    replyTarget?.let { target ->
        var text by remember(target.id) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { replyTarget = null },
            title = { Text("回复评价") },
            text = {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text("商家回复") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The submit button is enabled only for non-blank text, and the body
                            // carries the trimmed text. On failure the dialog stays open with the
                            // draft intact.
                            runCatching {
                                api.replyReview(target.id, ReviewReplyBody(text.trim()))
                            }.onSuccess {
                                replyTarget = null
                                message = "已回复"
                                // The reload fetches the list again so the new reply replaces the
                                // reply button and the unreplied count changes.
                                reload()
                            }.onFailure { message = it.message ?: "回复失败" }
                        }
                    },
                    enabled = text.isNotBlank(),
                ) { Text("提交回复") }
            },
            dismissButton = { TextButton(onClick = { replyTarget = null }) { Text("取消") } },
        )
    }
}

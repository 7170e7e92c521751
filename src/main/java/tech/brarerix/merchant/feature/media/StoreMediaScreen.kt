/*
 * Shows and edits a merchant's store media (cover image, icon, gallery and video URL), loaded from
 * the merchant profile and written back through the same API. Remembered drafts hold the editable
 * values: reload() fills them from api.merchantProfile(), the fields below change them, and save()
 * sends them as a MerchantProfilePatchBody. The loaded flag decides what the body shows. Until a
 * first successful fetch it shows a loader or an error pane; after that the form stays visible and
 * later failures appear in the message line. Both actions run in the composition's coroutine
 * scope, and Save is disabled until loaded is true and while a save is running.
 */
package tech.brarerix.merchant.feature.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MerchantProfilePatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.ui.MediaGalleryField
import tech.brarerix.merchant.core.ui.MediaImageField
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * 商家端：店铺媒体（封面 / 图标 / 展示图集 / 视频）。
 *
 * 资质材料请走 Web 端提交。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoreMediaScreen(
    api: MerchantConsoleApi,
    onBack: () -> Unit,
) {
    // loading is true while a fetch runs; error holds the last fetch failure and is cleared at the
    // start of each reload.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    // 状态草稿（来自 `merchantProfile`，保存时回写）
    val cover = remember { mutableStateOf("") }
    val icon = remember { mutableStateOf("") }
    val gallery = remember { mutableStateOf<List<String>>(emptyList()) }
    val videoUrl = remember { mutableStateOf("") }
    // Set true on the first successful fetch and never reset here, so it separates the
    // initial-load screens from the editable form.
    val loaded = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }

    val scope = rememberCoroutineScope()

    // Each call launches its own coroutine, and missing profile values map to "" or an empty list
    // so the fields never see null.
    fun reload() {
        scope.launch {
            loading.value = true
            error.value = null
            runCatching { api.merchantProfile() }.onSuccess { dto ->
                cover.value = dto.coverImage ?: ""
                icon.value = dto.icon ?: ""
                gallery.value = dto.gallery ?: emptyList()
                videoUrl.value = dto.videoUrl ?: ""
                loaded.value = true
            }.onFailure { e ->
                error.value = e.message ?: "加载失败"
                // Once the form is showing the error pane is no longer rendered, so the failure is
                // copied into message to stay visible.
                if (loaded.value) message.value = error.value
            }
            // Reached after either outcome because runCatching captures the failure instead of
            // letting it end the coroutine.
            loading.value = false
        }
    }

    fun save() {
        scope.launch {
            saving.value = true
            message.value = null
            // Text drafts are trimmed and a blank result is sent as null, e.g. a cover of "  "
            // becomes null. The gallery list is sent unchanged, even when empty.
            runCatching {
                api.updateMerchantProfile(
                    MerchantProfilePatchBody(
                        coverImage = cover.value.trim().ifBlank { null },
                        icon = icon.value.trim().ifBlank { null },
                        gallery = gallery.value,
                        videoUrl = videoUrl.value.trim().ifBlank { null },
                    )
                )
            }.onSuccess {
                message.value = "已保存"
            }.onFailure { e ->
                message.value = e.message ?: "保存失败"
            }
            saving.value = false
        }
    }

    // Keyed on Unit, so the first fetch runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("店铺媒体") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Text("返回") }
                },
                actions = {
                    TextButton(onClick = { reload() }) { Text("刷新") }
                    TextButton(onClick = { save() }, enabled = !saving.value && loaded.value) {
                        Text(if (saving.value) "保存中…" else stringResource(R.string.common_save))
                    }
                },
            )
        },
    ) { padding ->
        when {
            // During a later reload loaded is true, so the form stays on screen with its current
            // drafts instead of a spinner.
            loading.value && !loaded.value -> BoxLoading(Modifier.padding(padding))
            // The !! relies on the null check in the same condition.
            error.value != null && !loaded.value -> ErrorPane(
                message = error.value!!,
                modifier = Modifier.padding(padding),
                onRetry = { reload() },
            )
            else -> Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    "上传封面、图标与图集后点保存；资质材料请在 Web 端提交。",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                )

                // Each field writes the new URL into its draft through the callback; nothing
                // reaches the server until save().
                MediaImageField(
                    api = api,
                    label = stringResource(R.string.media_cover),
                    imageUrl = cover.value,
                    onUrlChange = { cover.value = it },
                    category = "cover",
                    aspectRatio = 16f / 9f,
                )
                MediaImageField(
                    api = api,
                    label = "店铺图标",
                    imageUrl = icon.value,
                    onUrlChange = { icon.value = it },
                    category = "icon",
                    aspectRatio = 1f,
                )
                MediaGalleryField(
                    api = api,
                    urls = gallery.value,
                    onUrlsChange = { gallery.value = it },
                    aspectRatio = 4f / 3f,
                )

                // The URL is kept exactly as typed; trimming happens only when saving.
                OutlinedTextField(
                    value = videoUrl.value,
                    onValueChange = { videoUrl.value = it },
                    label = { Text(stringResource(R.string.media_video)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                // Shows the save result, or a reload error once the form is loaded; each new save
                // clears it first.
                message.value?.let {
                    Text(it, color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}

/*
 * Provides two Compose form fields that let a user pick images from the system photo picker,
 * upload them through MerchantConsoleApi and report the resulting URLs to the caller.
 * MediaImageField manages a single URL, and MediaGalleryField manages an ordered list with
 * reordering, deletion and a clear-all confirmation. When an aspect ratio is given, picked images
 * are decoded with decodeBitmapForCrop and passed to AspectImageCropDialog, whose JPEG output is
 * uploaded. Otherwise prepareImageUpload downscales and re-encodes each image before upload. Each
 * field owns uploading and error state that disables its inputs and shows failures, and it
 * recycles every bitmap it decoded once the crop flow ends.
 */
package tech.brarerix.merchant.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import java.io.ByteArrayOutputStream

/**
 * The composable holds no URL state of its own: imageUrl comes from the caller, and every change,
 * whether uploaded, typed or cleared, goes out through onUrlChange. The category is forwarded to
 * the upload call, and a non-null aspectRatio switches picking into the crop flow.
 */
@Composable
fun MediaImageField(
    api: MerchantConsoleApi,
    label: String,
    imageUrl: String,
    onUrlChange: (String) -> Unit,
    category: String = "cover",
    enabled: Boolean = true,
    aspectRatio: Float? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These are kept as MutableState objects as well as delegated vars because uploadImageBytes
    // takes the state holders themselves, so it can set the uploading and error values from its
    // own coroutine.
    val uploadingState = remember { mutableStateOf(false) }
    var uploading by uploadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // A non-null value is the bitmap currently being cropped, and it drives whether the crop
    // dialog is shown.
    var cropBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // Binds this field's scope, state, api, category and callback so the crop path and the direct
    // path share one upload routine.
    fun uploadBytes(bytes: ByteArray, fileName: String) =
        uploadImageBytes(scope, uploadingState, errorState, api, category, onUrlChange, bytes, fileName)

    // A null uri means the picker closed without a choice. The enabled check is repeated here
    // because enabled can change while the picker is open.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null || !enabled) return@rememberLauncherForActivityResult
        // Decoding reads the image bytes and runs on the composition scope. The uploading flag is
        // raised during decoding so the buttons stay disabled until the dialog can open.
        if (aspectRatio != null) {
            scope.launch {
                uploading = true
                error = null
                // If decodeBitmapForCrop returns null, cropBitmap stays null and no dialog or
                // error appears. Only a thrown exception produces an error message.
                runCatching { decodeBitmapForCrop(context, uri) }
                    .onSuccess { cropBitmap = it }
                    .onFailure { error = it.message ?: "无法读取图片" }
                uploading = false
            }
        } else {
            // On success this coroutine leaves uploading set to true. The coroutine started by
            // uploadImageBytes clears the flag when the upload ends, so the button shows the busy
            // label across the whole pick, compress and upload sequence.
            scope.launch {
                uploading = true
                error = null
                runCatching { prepareImageUpload(context, uri) }
                    .onSuccess { upload ->
                        uploadBytes(upload.bytes, upload.fileName)
                    }
                    .onFailure { exc ->
                        uploading = false
                        error = exc.message ?: "无法读取图片"
                    }
            }
        }
    }

    // Every exit from the dialog (back press, dismiss or crop) recycles the source bitmap and
    // clears cropBitmap, so the dialog closes and the decoded pixels are freed. Cropped bytes get
    // a timestamped .jpg name.
    cropBitmap?.let { source ->
        val ratio = aspectRatio ?: 1f
        BackHandler {
            source.recycle()
            cropBitmap = null
        }
        AspectImageCropDialog(
            source = source,
            aspectRatio = ratio,
            onDismiss = {
                source.recycle()
                cropBitmap = null
            },
            onCropped = { bytes ->
                source.recycle()
                cropBitmap = null
                uploadBytes(bytes, "upload-${System.currentTimeMillis()}.jpg")
            },
        )
    }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, style = MaterialTheme.typography.labelLarge)
        // The preview and the clear button appear only for a non-blank URL. Clearing sends an
        // empty string through onUrlChange.
        if (imageUrl.isNotBlank()) {
            AsyncImage(
                model = imageUrl,
                contentDescription = label,
                modifier = Modifier
                    .size(96.dp)
                    .clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(
                onClick = {
                    launcher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                    )
                },
                enabled = enabled && !uploading,
            ) {
                Text(if (uploading) "上传中…" else "从相册选择")
            }
            if (imageUrl.isNotBlank()) {
                TextButton(onClick = { onUrlChange("") }, enabled = enabled && !uploading) {
                    Text(stringResource(R.string.media_clear))
                }
            }
        }
        // Text typed here goes straight to onUrlChange, so a URL can be entered by hand. The field
        // is locked while an upload is running.
        OutlinedTextField(
            value = imageUrl,
            onValueChange = onUrlChange,
            label = { Text(stringResource(R.string.media_url)) },
            singleLine = true,
            enabled = enabled && !uploading,
            modifier = Modifier.fillMaxWidth(),
        )
        error?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * The gallery's list lives with the caller. Uploads append to the latest list and never replace
 * it, and at most maxItems entries are accepted from the picker.
 */
@Composable
fun MediaGalleryField(
    api: MerchantConsoleApi,
    urls: List<String>,
    onUrlsChange: (List<String>) -> Unit,
    enabled: Boolean = true,
    aspectRatio: Float? = 4f / 3f,
    maxItems: Int = 24,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var uploading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var cropQueue by remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    var showClearConfirm by remember { mutableStateOf(false) }
    // The picker result and crop callbacks can run after the parent has passed a newer list.
    // Reading urlsState.value gives the current list, so appended uploads do not overwrite edits
    // made in the meantime.
    val urlsState = rememberUpdatedState(urls)

    // The picker limit is clamped to 2..100 whatever maxItems is. For example, 24 stays 24 and 1
    // becomes 2. The remaining-slot check below enforces the real cap.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems.coerceIn(2, 100)),
    ) { uris ->
        if (uris.isEmpty() || !enabled) return@rememberLauncherForActivityResult
        // This counts free slots, floored at 0 if the list is already over the limit. For example,
        // 22 URLs with maxItems 24 and 5 picks gives remaining 2, so only the first two picks are
        // used.
        val remaining = (maxItems - urlsState.value.size).coerceAtLeast(0)
        if (remaining <= 0) {
            error = "图集最多 $maxItems 张"
            return@rememberLauncherForActivityResult
        }
        val picked = uris.take(remaining)
        scope.launch {
            uploading = true
            error = null
            val bitmaps = mutableListOf<Bitmap>()
            try {
                // In crop mode, every picked image is decoded up front, and images that decode to
                // null are skipped. The list becomes the crop queue, and uploads then happen one
                // image at a time from the dialog.
                if (aspectRatio != null) {
                    for (uri in picked) {
                        decodeBitmapForCrop(context, uri)?.let { bitmaps += it }
                    }
                    cropQueue = bitmaps
                    uploading = false
                } else {
                    // Without cropping, images are compressed and uploaded in order, and the list
                    // is updated once at the end. If any step throws, none of this batch's URLs
                    // reach onUrlsChange.
                    val uploaded = mutableListOf<String>()
                    for (uri in picked) {
                        val upload = prepareImageUpload(context, uri)
                        uploaded += uploadOne(api, upload.bytes)
                    }
                    onUrlsChange(urlsState.value + uploaded)
                    uploading = false
                }
            } catch (exc: Throwable) {
                // This recycles bitmaps that were already decoded when a later pick failed to
                // read. In the non-crop branch the list is empty.
                bitmaps.forEach { it.recycle() }
                uploading = false
                error = exc.message ?: "图集上传失败"
            }
        }
    }

    // The dialog always shows the head of the queue. Setting the queue to its tail brings up the
    // next image, and setting it to empty ends the flow.
    cropQueue.firstOrNull()?.let { source ->
        val ratio = aspectRatio ?: 1f
        val remainingBitmaps = cropQueue.drop(1)
        // Back press recycles every bitmap still queued, including the one on screen.
        BackHandler {
            cropQueue.forEach { it.recycle() }
            cropQueue = emptyList()
        }
        AspectImageCropDialog(
            source = source,
            aspectRatio = ratio,
            onDismiss = {
                source.recycle()
                remainingBitmaps.forEach { it.recycle() }
                cropQueue = emptyList()
            },
            onCropped = { bytes ->
                source.recycle()
                cropQueue = emptyList()
                scope.launch {
                    uploading = true
                    error = null
                    try {
                        val uploaded = uploadOne(api, bytes)
                        onUrlsChange(urlsState.value + uploaded)
                        // Continue with the next picked image, if any.
                        cropQueue = remainingBitmaps
                    } catch (exc: Throwable) {
                        remainingBitmaps.forEach { it.recycle() }
                        error = exc.message ?: "裁切上传失败"
                    } finally {
                        uploading = false
                    }
                }
            },
        )
    }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(stringResource(R.string.media_gallery), style = MaterialTheme.typography.labelLarge)
            if (urls.isNotEmpty()) {
                TextButton(onClick = { showClearConfirm = true }, enabled = enabled && !uploading) {
                    Text(stringResource(R.string.media_clear_gallery), color = MaterialTheme.colorScheme.error)
                }
            }
        }
        Text(
            stringResource(R.string.media_gallery_hint, urls.size, maxItems),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Each row shows a thumbnail, the last 28 characters of the URL, and move and delete
        // actions. All actions are disabled while an upload runs.
        urls.forEachIndexed { index, url ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
                Text(
                    url.takeLast(28),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f),
                )
                // Swapping with the neighbour moves the item by one place. For example, [a, b, c]
                // with index 1 moved left becomes [b, a, c]. The first row has no left move and
                // the last row has no right move.
                if (index > 0) {
                    TextButton(
                        onClick = {
                            val next = urls.toMutableList()
                            val item = next[index]
                            next[index] = next[index - 1]
                            next[index - 1] = item
                            onUrlsChange(next)
                        },
                        enabled = enabled && !uploading,
                    ) { Text(stringResource(R.string.media_gallery_move_left)) }
                }
                if (index < urls.lastIndex) {
                    TextButton(
                        onClick = {
                            val next = urls.toMutableList()
                            val item = next[index]
                            next[index] = next[index + 1]
                            next[index + 1] = item
                            onUrlsChange(next)
                        },
                        enabled = enabled && !uploading,
                    ) { Text(stringResource(R.string.media_gallery_move_right)) }
                }
                // Deletion is by position, so when a URL appears twice only the clicked row is
                // removed.
                TextButton(
                    onClick = { onUrlsChange(urls.filterIndexed { i, _ -> i != index }) },
                    enabled = enabled && !uploading,
                ) { Text(stringResource(R.string.common_delete), color = MaterialTheme.colorScheme.error) }
            }
        }
        // Adding is disabled once the list reaches maxItems, which matches the remaining-slot
        // check in the picker callback.
        TextButton(
            onClick = {
                launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            enabled = enabled && !uploading && urls.size < maxItems,
        ) {
            Text(stringResource(if (uploading) R.string.media_uploading else R.string.media_add_gallery))
        }
        error?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
    }

    // Clearing the whole gallery goes through this dialog. Only the confirm button calls
    // onUrlsChange, with an empty list.
    if (showClearConfirm) {
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            title = { Text(stringResource(R.string.media_clear_gallery)) },
            text = { Text(stringResource(R.string.media_clear_gallery_confirm)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearConfirm = false
                        onUrlsChange(emptyList())
                    },
                ) { Text(stringResource(R.string.media_clear), color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
        )
    }
}

// Uploads one image in the background; the uploading flag stays up until the upload ends.
internal fun uploadImageBytes(
    scope: CoroutineScope,
    uploading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    category: String,
    onUrlChange: (String) -> Unit,
    bytes: ByteArray,
    fileName: String,
) {
    // Any exception from the API call is caught by runCatching and shown as the error. A response
    // without a non-blank first URL is also treated as an error, even though the call itself
    // returned.
    scope.launch {
        uploading.value = true
        error.value = null
        runCatching {
            api.uploadProfileMedia(bytes, fileName, "image/jpeg", category, true)
        }.onSuccess { response ->
            val url = response.uploaded.firstOrNull()?.url
            if (!url.isNullOrBlank()) {
                onUrlChange(url)
            } else {
                error.value = "上传成功但未返回地址"
            }
        }.onFailure { exc ->
            error.value = exc.message ?: "上传失败"
        }
        uploading.value = false
    }
}

// Uploads one gallery image and returns its URL.
internal suspend fun uploadOne(api: MerchantConsoleApi, bytes: ByteArray): String {
    val response = api.uploadProfileMedia(
        bytes,
        "gallery-${System.currentTimeMillis()}.jpg",
        "image/jpeg",
        "gallery",
        true,
    )
    return response.uploaded.firstOrNull()?.url
        ?.takeIf { it.isNotBlank() }
        ?: kotlin.error("上传成功但未返回地址")
}

/**
 * The whole stream is read into memory first, so the bounds pass and the real decode can both read
 * the same bytes. A stream that cannot be opened throws.
 */
internal fun prepareImageUpload(context: Context, uri: Uri): PreparedUpload {
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: error("无法读取图片")
    // The bounds-only decode reads the image dimensions without allocating pixels, and they pick a
    // power-of-two sample size. For example, 5000×3000 goes 1 → 2 (2500 is still over 2048) → 4
    // (1250×750), so the image decodes at a quarter of its size.
    val bounds = BitmapFactory.Options()
    var sample = 1
    bounds.inJustDecodeBounds = true
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
    val width = bounds.outWidth
    val height = bounds.outHeight
    // Halve the resolution until both sides fit within 2048 px.
    while (width / sample > 2048 || height / sample > 2048) {
        sample *= 2
    }
    val options = BitmapFactory.Options()
    options.inSampleSize = sample
    // If the bytes cannot be decoded as a bitmap, the original bytes are returned unchanged under
    // a fixed name rather than failing.
    val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        ?: return PreparedUpload(bytes, "upload.jpg", "image/jpeg")
    val out = ByteArrayOutputStream()
    // The decoded image is re-encoded as JPEG at quality 85, and the bitmap is recycled
    // immediately because only the compressed bytes are kept.
    decoded.compress(Bitmap.CompressFormat.JPEG, 85, out)
    decoded.recycle()
    val compressed = out.toByteArray()
    return PreparedUpload(compressed, "upload-${System.currentTimeMillis()}.jpg", "image/jpeg")
}

/**
 * This uses the same read-and-subsample steps as prepareImageUpload, but it returns the bitmap
 * itself for cropping. It returns null when the stream cannot be opened or the bytes do not
 * decode, and the caller owns the returned bitmap and must recycle it.
 */
internal fun decodeBitmapForCrop(context: Context, uri: Uri): Bitmap? {
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: return null
    val bounds = BitmapFactory.Options()
    var sample = 1
    bounds.inJustDecodeBounds = true
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
    val width = bounds.outWidth
    val height = bounds.outHeight
    // Halve the resolution until both sides fit within 2048 px.
    while (width / sample > 2048 || height / sample > 2048) {
        sample *= 2
    }
    val options = BitmapFactory.Options()
    options.inSampleSize = sample
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
}

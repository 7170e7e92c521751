/*
 * Handles a multi-image pick. It sets the uploading flag and clears the old error, then either
 * queues decoded bitmaps for cropping or uploads each Uri in order, appending each returned URL.
 * Any failure becomes the error text, with a fallback when the exception has no message, and
 * uploading is cleared either way.
 */
package tech.brarerix.merchant.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun mediaGalleryPickerUpload(
    uploading: MutableState<Boolean>,
    error: MutableState<String?>,
    cropAspectRatio: Float?,
    urlsLatest: State<List<String>>,
    uris: List<Uri>,
    onUrlsChange: (List<String>) -> Unit,
    context: Context,
    pendingCropQueue: MutableState<List<Bitmap>>,
    api: MerchantConsoleApi,
) {
    uploading.value = true
    error.value = null
    runCatching {
        // Only a positive ratio selects cropping; null, zero or negative ratios upload directly.
        if (cropAspectRatio != null && cropAspectRatio > 0f) {
            // Cropping is requested: queue the decoded bitmaps instead of uploading directly
            val bitmaps = withContext(Dispatchers.IO) { decodeBitmaps(uris, context) }
            if (bitmaps.isEmpty()) throw IllegalStateException("无法读取图片")
            pendingCropQueue.value = bitmaps
        } else {
            // Starts from the latest list and reports after every upload, so from [a] with two
            // Uris the caller sees [a,u1], then [a,u1,u2]; if the second upload fails, [a,u1]
            // stays.
            var list = urlsLatest.value
            for (uri in uris) {
                val prepared = withContext(Dispatchers.IO) { prepareImageUpload(context, uri) }
                val url = uploadOne(api, prepared.bytes)
                list = list + url
                onUrlsChange(list)
            }
        }
    }.onFailure { error.value = it.message ?: "上传失败" }
    uploading.value = false
}

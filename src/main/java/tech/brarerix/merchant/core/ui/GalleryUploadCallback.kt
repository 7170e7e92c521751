/*
 * Handles a pick of several images. The callback class holds the gallery's state, and invoke
 * passes it with the picked uris to doUpload. doUpload cuts the pick down to the free slots and
 * launches mediaGalleryPickerUpload in the given scope.
 */
package tech.brarerix.merchant.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// 多图选取回调：把选中的 uri 列表交给 doUpload
class GalleryUploadCallback(
    val enabled: Boolean,
    val maxCount: Int,
    val urls: State<List<String>>,
    val scope: CoroutineScope,
    val pendingCropQueue: MutableState<List<Bitmap>>,
    val uploading: MutableState<Boolean>,
    val aspectRatio: Float?,
    val onUrlsChange: (List<String>) -> Unit,
    val context: Context,
    val error: MutableState<String?>,
    val api: MerchantConsoleApi,
) : (List<Uri>) -> Unit {

    override fun invoke(uris: List<Uri>) {
        doUpload(
            enabled, maxCount, urls, scope, pendingCropQueue, uploading, aspectRatio,
            onUrlsChange, context, error, api, uris,
        )
    }
}

// Keeps only as many picks as the gallery has room for; a full gallery shows an error instead.
internal fun doUpload(enabled: Boolean, maxCount: Int, urls: State<List<String>>, scope: CoroutineScope, pendingCropQueue: MutableState<List<Bitmap>>, uploading: MutableState<Boolean>, aspectRatio: Float?, onUrlsChange: (List<String>) -> Unit, context: Context, error: MutableState<String?>, api: MerchantConsoleApi, uris: List<Uri>) {
    // An empty pick or a disabled field returns before any error is set.
    if (uris.isEmpty() || !enabled) return
    // The count of free slots is clamped at zero so a list that is already over the limit cannot
    // go negative; for example, maxCount 9 with 7 urls gives 2.
    val remaining = (maxCount - urls.value.size).coerceAtLeast(0)
    if (remaining <= 0) {
        error.value = "图集最多 $maxCount 张"
        return
    }
    // With 2 free slots and 5 picks, only the first 2 uris are kept, and the others are dropped
    // with no error.
    val picked = uris.take(remaining)
    // The upload runs in the launched coroutine, so this function returns at once.
    scope.launch { mediaGalleryPickerUpload(uploading, error, aspectRatio, urls, picked, onUrlsChange, context, pendingCropQueue, api) }
}

/*
 * Turns a finished panel crop into a plain function value. The class holds the panel's state and
 * the bitmaps still waiting, and invoke passes them along with the cropped bytes to onBytesLoaded.
 * onBytesLoaded frees the source bitmap, empties the queue and starts the upload in the given
 * scope.
 */
package tech.brarerix.merchant.core.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// 面板裁剪完成回调：把裁剪后的字节交给 onBytesLoaded
class BytesLoadedCallback(
    val bitmap: Bitmap,
    val scope: CoroutineScope,
    val pendingCropQueue: MutableState<List<Bitmap>>,
    val rest: List<Bitmap>,
    val uploading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val api: MerchantConsoleApi,
    val onUrlsChange: (List<String>) -> Unit,
    val urlsLatest: State<List<String>>,
) : (ByteArray) -> Unit {

    override fun invoke(bytes: ByteArray) {
        onBytesLoaded(bitmap, scope, pendingCropQueue, rest, uploading, error, api, onUrlsChange, urlsLatest, bytes)
    }
}

// Recycles the cropped source and empties the queue; uploadAndAppend then sets it to rest.
internal fun onBytesLoaded(bitmap: Bitmap, scope: CoroutineScope, pendingCropQueue: MutableState<List<Bitmap>>, rest: List<Bitmap>, uploading: MutableState<Boolean>, error: MutableState<String?>, api: MerchantConsoleApi, onUrlsChange: (List<String>) -> Unit, urlsLatest: State<List<String>>, bytes: ByteArray) {
    // After this call the bitmap cannot be drawn or reused, so the caller must not keep using it
    // once the crop returns.
    bitmap.recycle()
    pendingCropQueue.value = emptyList()
    // The queue stays empty until the launched upload ends, when uploadAndAppend sets it to rest,
    // so the next crop shows only after this one finishes.
    scope.launch { uploadAndAppend(rest, uploading, error, bytes, api, onUrlsChange, urlsLatest, pendingCropQueue) }
}

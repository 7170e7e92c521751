/*
 * Handles the result of a single-image crop. The callback class holds the field's state, and
 * invoke passes it with the cropped bytes to onNewImageCropped. onNewImageCropped frees the source
 * bitmap, clears the pending crop and hands the bytes to uploadImageBytes.
 */
package tech.brarerix.merchant.core.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// 裁剪完成回调：把裁剪后的字节交给 onNewImageCropped
class NewImageCroppedCallback(
    val bitmap: Bitmap,
    val pending: MutableState<Bitmap?>,
    val scope: CoroutineScope,
    val uploading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val api: MerchantConsoleApi,
    val category: String,
    val onChange: (String?) -> Unit,
) : (ByteArray) -> Unit {

    override fun invoke(bytes: ByteArray) {
        onNewImageCropped(bitmap, pending, scope, uploading, error, api, category, onChange, bytes)
    }
}

// Recycles the source and closes the crop dialog, then uploads the cropped bytes.
internal fun onNewImageCropped(bitmap: Bitmap, pending: MutableState<Bitmap?>, scope: CoroutineScope, uploading: MutableState<Boolean>, error: MutableState<String?>, api: MerchantConsoleApi, category: String, onChange: (String?) -> Unit, bytes: ByteArray) {
    bitmap.recycle()
    pending.value = null
    // The file name comes from the current time in milliseconds; for example, at 1000 ms it is
    // upload-1000.jpg.
    uploadImageBytes(scope, uploading, error, api, category, onChange, bytes, "upload-${System.currentTimeMillis()}.jpg")
}

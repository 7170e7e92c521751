/*
 * Handles a single picked image. With a positive crop ratio it decodes the bitmap into the crop
 * dialog state; otherwise it prepares the bytes and passes them to uploadImageBytes. Decode or
 * preparation failures set the error and clear uploading.
 */
package tech.brarerix.merchant.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun mediaImagePickerUpload(
    uploading: MutableState<Boolean>,
    error: MutableState<String?>,
    cropAspectRatio: Float?,
    context: Context,
    uri: Uri,
    pendingCropBitmap: MutableState<Bitmap?>,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    category: String,
    onUrlChange: (String) -> Unit,
) {
    uploading.value = true
    error.value = null
    var prepared: PreparedUpload? = null
    runCatching {
        if (cropAspectRatio != null && cropAspectRatio > 0f) {
            // Cropping is requested: hand the bitmap to the crop dialog, the upload happens later
            val bitmap = decodeBitmapForCropOnIo(context, uri)
            pendingCropBitmap.value = bitmap
            uploading.value = false
        } else {
            prepared = prepareImageUploadOnIo(context, uri)
        }
    }.onFailure {
        error.value = it.message ?: "上传失败"
        uploading.value = false
        // Returning here stops a failed preparation from reaching the upload step.
        return
    }
    // Null means the crop branch ran. Otherwise uploading is still true here, and the state is
    // passed on with the bytes and file name.
    prepared?.let {
        uploadImageBytes(scope, uploading, error, api, category, onUrlChange, it.bytes, it.fileName)
    }
}

/*
 * Decodes an image Uri for cropping on the IO dispatcher, and throws a fixed-message error when
 * decoding returns null.
 */
package tech.brarerix.merchant.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun decodeBitmapForCropOnIo(
    context: Context,
    uri: Uri,
): Bitmap = withContext(Dispatchers.IO) {
    decodeBitmapForCrop(context, uri) ?: error("无法读取图片")
}

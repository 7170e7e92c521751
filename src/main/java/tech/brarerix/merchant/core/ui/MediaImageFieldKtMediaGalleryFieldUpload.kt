/*
 * Runs one upload step of the gallery crop queue and adds the result to the url list.
 */
package tech.brarerix.merchant.core.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// 上传一张图并把 url 追加到面板末尾；失败仅提示，不中断；
// 结束后拉下 uploading，并把裁剪队列换成剩余的图。
internal suspend fun uploadAndAppend(
    rest: List<Bitmap>,
    uploading: MutableState<Boolean>,
    error: MutableState<String?>,
    bytes: ByteArray,
    api: MerchantConsoleApi,
    onUrlsChange: (List<String>) -> Unit,
    urlsLatest: State<List<String>>,
    pendingCropQueue: MutableState<List<Bitmap>>,
) {
    uploading.value = true
    error.value = null
    // urlsLatest.value is read after the upload returns, so urls changed during the upload are
    // kept.
    runCatching { uploadOne(api, bytes) }
        .onSuccess { uploaded -> onUrlsChange(urlsLatest.value + uploaded) }
        .onFailure { error.value = it.message ?: "上传失败" }
        .also { uploading.value = false }
    // This runs after success and failure alike, so one failed image does not stop the rest of the
    // queue.
    pendingCropQueue.value = rest
}

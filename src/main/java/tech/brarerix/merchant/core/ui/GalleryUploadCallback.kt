package tech.brarerix.merchant.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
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

    /**
     * maxCount and the urls State travel with the picked list. Urls stay a State, not a list, so
     * their value is read at call time. An empty list is forwarded unchanged.
     */
    override fun invoke(uris: List<Uri>) {
        doUpload(
            enabled, maxCount, urls, scope, pendingCropQueue, uploading, aspectRatio,
            onUrlsChange, context, error, api, uris,
        )
    }
}

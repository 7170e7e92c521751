/*
 * Handles a single-image pick. The callback class holds the field's state, and invoke passes it
 * with the picked uri to onPickedUri. onPickedUri launches mediaImagePickerUpload in the given
 * scope, along with the pending-crop state and aspectRatio.
 */
package tech.brarerix.merchant.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// 选图回调：带上捕获的状态，把选中的 uri 交给 onPickedUri
class PickedUriCallback(
    val enabled: Boolean,
    val scope: CoroutineScope,
    val pending: MutableState<Bitmap?>,
    val uploading: MutableState<Boolean>,
    val aspectRatio: Float?,
    val context: Context,
    val error: MutableState<String?>,
    val api: MerchantConsoleApi,
    val category: String,
    val onChange: (String?) -> Unit,
) : (Uri?) -> Unit {

    override fun invoke(uri: Uri?) {
        onPickedUri(enabled, scope, pending, uploading, aspectRatio, context, error, api, category, onChange, uri)
    }
}

// A null pick or a disabled field does nothing.
internal fun onPickedUri(enabled: Boolean, scope: CoroutineScope, pending: MutableState<Bitmap?>, uploading: MutableState<Boolean>, aspectRatio: Float?, context: Context, error: MutableState<String?>, api: MerchantConsoleApi, category: String, onChange: (String?) -> Unit, uri: Uri?) {
    // enabled is the value held when the callback was built; it is not read again at pick time.
    if (uri == null || !enabled) return
    // This returns at once, and decoding and upload run in the launched coroutine. The same scope
    // is passed in again for any later work.
    scope.launch { mediaImagePickerUpload(uploading, error, aspectRatio, context, uri, pending, scope, api, category, onChange) }
}

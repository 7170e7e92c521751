/*
 * Runs prepareImageUpload for a Uri on the IO dispatcher, keeping it off the caller's dispatcher.
 */
package tech.brarerix.merchant.core.ui

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun prepareImageUploadOnIo(
    context: Context,
    uri: Uri,
): PreparedUpload = withContext(Dispatchers.IO) { prepareImageUpload(context, uri) }

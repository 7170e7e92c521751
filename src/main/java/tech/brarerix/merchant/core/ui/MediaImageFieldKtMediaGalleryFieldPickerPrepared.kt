package tech.brarerix.merchant.core.ui

import android.content.Context
import android.net.Uri

// 把选中的图片准备成待上传的数据
internal fun prepareUpload(context: Context, uri: Uri): PreparedUpload? =
    prepareImageUpload(context, uri)

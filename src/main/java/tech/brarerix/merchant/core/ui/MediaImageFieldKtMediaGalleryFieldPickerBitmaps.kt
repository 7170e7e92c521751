package tech.brarerix.merchant.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

// 把一堆 uri 解码成 bitmap 序列；解码失败（返回 null）的跳过。
internal fun decodeBitmaps(uris: List<Uri>, context: Context): List<Bitmap> =
    buildList { uris.forEach { u -> decodeBitmapForCrop(context, u)?.let(::add) } }

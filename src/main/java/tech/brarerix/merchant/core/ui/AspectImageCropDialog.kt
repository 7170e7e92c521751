package tech.brarerix.merchant.core.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import tech.brarerix.merchant.R
import java.io.ByteArrayOutputStream

/**
 * Crops the picked image to [aspectRatio] (width / height): the largest window of that ratio, slid
 * along the free axis with the slider, is shown and on confirm handed on as JPEG bytes. The caller
 * owns [source] and recycles it.
 */
@Composable
fun AspectImageCropDialog(
    source: Bitmap,
    aspectRatio: Float,
    onDismiss: () -> Unit,
    onCropped: (ByteArray) -> Unit,
) {
    var position by remember(source) { mutableFloatStateOf(0.5f) }
    val window = remember(source, aspectRatio, position) { cropWindow(source.width, source.height, aspectRatio, position) }
    val preview = remember(source, window) {
        Bitmap.createBitmap(source, window[0], window[1], window[2], window[3]).asImageBitmap()
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Column {
                Image(
                    bitmap = preview,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxWidth().aspectRatio(aspectRatio),
                )
                Slider(value = position, onValueChange = { position = it })
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val cropped = Bitmap.createBitmap(source, window[0], window[1], window[2], window[3])
                val out = ByteArrayOutputStream()
                cropped.compress(Bitmap.CompressFormat.JPEG, 85, out)
                if (cropped !== source) cropped.recycle()
                onCropped(out.toByteArray())
            }) { Text(stringResource(R.string.common_done)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** [x, y, width, height] of the largest window of [ratio] inside width × height, at [position] 0..1 along the free axis. */
internal fun cropWindow(width: Int, height: Int, ratio: Float, position: Float): IntArray {
    val w = minOf(width, (height * ratio).toInt()).coerceAtLeast(1)
    val h = minOf(height, (width / ratio).toInt()).coerceAtLeast(1)
    return intArrayOf(((width - w) * position).toInt(), ((height - h) * position).toInt(), w, h)
}

/*
 * Shows the picker label, switching to the uploading text while the shared uploading flag is true.
 */
package tech.brarerix.merchant.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import tech.brarerix.merchant.R

@Composable
internal fun RowScope.MediaImageFieldLabel(uploading: MutableState<Boolean>) {
    Text(stringResource(if (uploading.value) R.string.media_uploading else R.string.media_pick))
}

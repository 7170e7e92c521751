/*
 * Shows a label in a row that reads as in progress while the shared busy flag is true, and as a
 * start prompt otherwise.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.BookingSlotsGenerateLabel(busy: MutableState<Boolean>) {
    Text(
        if (busy.value) {
            "生成中…"
        } else {
            "开始生成"
        },
    )
}

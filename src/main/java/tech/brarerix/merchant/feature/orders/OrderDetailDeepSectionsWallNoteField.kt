/*
 * Full-width outlined text field bound directly to the shared wall note state, the same state that
 * the cohost request trims, submits and clears.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun WallNoteField(wallNote: androidx.compose.runtime.MutableState<String>) {
    OutlinedTextField(
        value = wallNote.value,
        onValueChange = { wallNote.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("备注") },
    )
}

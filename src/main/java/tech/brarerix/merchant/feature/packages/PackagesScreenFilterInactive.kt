/*
 * Filter chip for the "inactive" status. It is shown as selected only while the shared status
 * equals exactly "inactive", and clicking it stores that string.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
@Composable
private fun LazyItemScope.PackagesScreenFilterInactive(status: MutableState<String?>) {
    FilterChip(
        selected = status.value == "inactive",
        onClick = { status.value = "inactive" },
        label = { Text("Inactive") },
    )
}

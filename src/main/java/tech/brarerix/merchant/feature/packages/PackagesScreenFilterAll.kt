/*
 * Filter chip for "All". It is selected while status is null, and clicking it sets status back to
 * null, so "All" is the absence of a status value.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
@Composable
private fun LazyItemScope.PackagesScreenFilterAll(status: MutableState<String?>) {
    FilterChip(
        selected = status.value == null,
        onClick = { status.value = null },
        label = { Text("All") },
    )
}

/*
 * Shows a snackbar with a fixed prompt followed by the modifier group's name, and suspends until
 * that snackbar closes.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.material3.SnackbarHostState
import tech.brarerix.merchant.core.models.DiningModifierGroup

internal class OrderDiningGroupHint(
    private val snackbar: SnackbarHostState,
    private val group: DiningModifierGroup,
) {
    suspend operator fun invoke() {
        snackbar.showSnackbar("请选择" + group.name)
    }
}

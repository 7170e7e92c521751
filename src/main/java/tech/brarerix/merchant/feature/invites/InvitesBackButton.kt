/*
 * Renders an icon button that passes clicks straight to onBack, with its content supplied by a
 * shared lambda of the invites screen.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class InvitesBackButton(
    private val onBack: () -> Unit,
) {

    @Composable
    fun Content() {
        val onClick = onBack
        IconButton(
            onClick = onClick,
            content = `ComposableSingletons$InvitesScreenKt`.`lambda-2`,
        )
    }
}

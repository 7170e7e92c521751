/*
 * Draws one customer row of a lazy list as a card, looked up by index into items. The enclosing
 * list calls invoke with its item scope and an index. Clicking the card passes that customer to
 * onManage.
 */
package tech.brarerix.merchant.feature.loyalty

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import tech.brarerix.merchant.core.models.LoyaltyCustomer

class CustomerItemContent(
    val items: List<LoyaltyCustomer>,
    val canEdit: Boolean,
    val canAdjust: Boolean,
    val onManage: (LoyaltyCustomer) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items; an index outside it makes items[index] throw.
        val customer = items[index]
        // The card is only clickable when the user may edit or adjust the customer.
        Card(
            modifier = Modifier.fillMaxWidth().clickable(enabled = canEdit || canAdjust) { onManage(customer) },
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Shows the phone number when displayName is empty or only whitespace, e.g. a name
                // of "  " shows the phone instead.
                Text(
                    text = if (customer.displayName.isBlank()) customer.phone else customer.displayName,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The second line joins memberCode, the points balance and the stored balance with
                // escaped separators and labels into one string. It is drawn at 65% opacity of the
                // onSurface color.
                Text(
                    text = "${customer.memberCode} \u00b7 \u79ef\u5206 ${customer.account.pointsBalance}" +
                        " \u00b7 \u50a8\u503c \u00a5${customer.account.storedBalance}",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

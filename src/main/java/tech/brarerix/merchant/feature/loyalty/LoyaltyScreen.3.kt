package tech.brarerix.merchant.feature.loyalty

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyOverview

// Overview header, search field, an optional status message, then one row per customer.
@Composable
private fun CustomersTab(overview: LoyaltyOverview, list: List<LoyaltyCustomer>, search: String, onQueryChange: (String) -> Unit, onSearch: () -> Unit, message: String?, isDark: Boolean, isKitchenDevice: Boolean, onSelect: (LoyaltyCustomer) -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { CustomersTabHeaderItem(overview) }
        item { CustomersTabSearchItem(search, onQueryChange, onSearch) }
        if (message != null) {
            item { CustomersTabMessageItem(message) }
        }
        // The header and search field still show on an empty list, so the query can be changed.
        if (list.isEmpty()) {
            item { CustomersTabEmptyItem() }
        } else {
            // Keys must be unique, because LazyColumn throws if two customers share an id. Keying
            // by id also lets each row keep its state when search results reorder.
            items(list, key = { it.id }) { customer -> CustomersTabCustomerItem(customer, isDark, isKitchenDevice, onSelect) }
        }
    }
}

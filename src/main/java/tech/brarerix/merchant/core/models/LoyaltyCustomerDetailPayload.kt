/*
 * Serializable wrapper that nests exactly one LoyaltyCustomer under the customer key.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyCustomerDetailPayload(
    val customer: LoyaltyCustomer,
)

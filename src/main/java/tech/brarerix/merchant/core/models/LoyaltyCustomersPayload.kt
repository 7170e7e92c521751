/*
 * Serializable list payload: a missing items key decodes to an empty list, and missing pagination
 * decodes to null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyCustomersPayload(
    val items: List<LoyaltyCustomer> = emptyList(),
    val pagination: PageMeta? = null,
)

/*
 * Serializable body with a required phone and optional name and notes, which default to null when
 * omitted.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyCustomerCreateBody(
    val phone: String,
    val name: String? = null,
    val notes: String? = null,
)

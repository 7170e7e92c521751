/*
 * Serializable body carrying one refresh flag, which is false when missing from decoded input.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class GuestCheckoutIssueBody(
    val refresh: Boolean = false,
)

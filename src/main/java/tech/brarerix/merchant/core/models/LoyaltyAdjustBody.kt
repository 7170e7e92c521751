/*
 * Serializable payload pairing an integer points amount with an optional reason that defaults to
 * null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyAdjustBody(val points: Int, val reason: String? = null)

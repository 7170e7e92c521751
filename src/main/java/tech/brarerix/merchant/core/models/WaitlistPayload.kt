/*
 * Serializable waitlist response: missing items decode as an empty list, missing count and
 * convertible_count as null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WaitlistPayload(
    val items: List<WaitlistEntry> = emptyList(),
    val count: Int? = null,
    @SerialName("convertible_count") val convertibleCount: Int? = null,
)

/*
 * Holds a dining session's state decoded from JSON, mapping snake_case keys to camelCase fields.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON lacking any key still decodes.
 */
@Serializable
data class DiningSessionInfo(
    val id: Int = 0,
    val status: String = "",
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("guest_count") val guestCount: Int? = null,
)

/*
 * Holds the access and refresh tokens from a mobile auth reply; an absent user_id or phone_bound
 * becomes null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileAuthResponse(
    val access: String,
    val refresh: String,
    @SerialName("user_id") val userId: Int? = null,
    @SerialName("phone_bound") val phoneBound: Boolean? = null,
)

/*
 * Serializable lease request body; the multi-word fields use snake_case JSON names.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so an empty JSON object decodes, with owner confirmation on and
 * endsAt null.
 */
@Serializable
data class WallLeaseRequestBody(
    val note: String = "",
    @SerialName("attach_cohost") val attachCohost: Boolean = false,
    @SerialName("ends_at") val endsAt: String? = null,
    @SerialName("require_owner_confirm") val requireOwnerConfirm: Boolean = true,
)

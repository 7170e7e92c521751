/*
 * Serializable body binding a host by numeric id; note and isPreferred may be omitted.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HostBindBody(
    @SerialName("host_id") val hostId: Int,
    val note: String = "",
    @SerialName("is_preferred") val isPreferred: Boolean = false,
)

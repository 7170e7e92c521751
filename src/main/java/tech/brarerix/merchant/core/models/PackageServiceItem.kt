/*
 * Describes one service entry with numeric ids that default to 0, a name read from the
 * service_name key, and a quantity that defaults to 1 when absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PackageServiceItem(
    val id: Int = 0,
    val service: Int = 0,
    @SerialName("service_name") val serviceName: String? = null,
    val quantity: Int? = 1
)

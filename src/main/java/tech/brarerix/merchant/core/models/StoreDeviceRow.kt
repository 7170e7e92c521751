/*
 * Serializable device record whose fields all have defaults, so absent keys decode to zero or
 * null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class StoreDeviceRow(
    val id: Int = 0,
    val label: String? = null,
    val status: String? = null,
    val role: String? = null,
)

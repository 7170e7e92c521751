/*
 * Serializable maintenance notice whose defaults describe a disabled notice with empty texts.
 */
package tech.brarerix.merchant.core.appconfig

import kotlinx.serialization.Serializable

@Serializable
data class AppMaintenancePolicyDto(
    val enabled: Boolean = false,
    val title: String = "",
    val message: String = "",
)

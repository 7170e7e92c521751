/*
 * Serializable body carrying one reason string, which decodes as empty when absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class WallLeaseForceEndBody(val reason: String = "")

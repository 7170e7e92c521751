/*
 * Serializable request body with an optional status and station, both null by default.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class KitchenBulkServeBody(val status: String? = null, val station: String? = null)

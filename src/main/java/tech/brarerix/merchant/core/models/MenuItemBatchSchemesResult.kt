/*
 * Serializable result whose updated count stays null when the JSON omits that field.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MenuItemBatchSchemesResult(val updated: Int? = null)

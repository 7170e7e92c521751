/*
 * Serializable request body carrying one scanned text string under the key text.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MerchantScanResolveBody(
    val text: String,
)

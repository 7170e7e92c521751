/*
 * Serializable wrapper for a list of TrafficProduct; input lacking an items field decodes to an
 * empty list.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class TrafficProductsPayload(val items: List<TrafficProduct> = emptyList())

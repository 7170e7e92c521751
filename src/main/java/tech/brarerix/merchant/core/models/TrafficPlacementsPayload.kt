/*
 * Decodes a JSON object's items array into placements, defaulting to an empty list when the key is
 * absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class TrafficPlacementsPayload(
    val items: List<TrafficPlacement> = emptyList(),
)

/*
 * Carries kitchen tickets and stations as one serializable unit; a missing list decodes as empty.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class KitchenTicketsPayload(
    val tickets: List<KitchenTicketRecord> = emptyList(),
    val stations: List<KitchenStationRecord> = emptyList(),
)

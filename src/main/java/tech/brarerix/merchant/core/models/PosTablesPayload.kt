/*
 * Carries POS table data as separate lists of tables, dine-in zones and floors, plus an optional
 * message.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization decodes input missing a key into empty lists
 * or null.
 */
@Serializable
public data class PosTablesPayload(
    val tables: List<PosTableItem> = emptyList(),
    val zones: List<PosDineInZone> = emptyList(),
    val floors: List<PosDineInFloor> = emptyList(),
    val message: String? = null,
)

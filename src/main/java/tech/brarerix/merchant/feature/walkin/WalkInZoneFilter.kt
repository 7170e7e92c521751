/*
 * Decides whether floor and zone tabs appear and narrows zones and tables by string keys. An empty
 * key means no restriction, "__none__" selects items without a zone id or category, and other
 * floor keys lose a "floor:" prefix before matching floorId as text. filterWalkInTables keeps only
 * tables that pass both the floor and zone predicates.
 */
package tech.brarerix.merchant.feature.walkin

import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosTableItem

internal fun shouldShowWalkInFloorTabs(floors: List<PosDineInFloor>): Boolean =
  floors.size > 1

/**
 * True for two or more zone ids, or for one id plus a null-id entry; ids [3, null] give true and
 * [3] alone gives false.
 */
internal fun shouldShowWalkInZoneTabs(zones: List<PosDineInZone>): Boolean =
  zones.count { it.id != null } > 1 || (zones.count { it.id != null } == 1 && zones.any { it.id == null })

internal fun walkInZonesForFloor(
  zones: List<PosDineInZone>,
  floorKey: String,
): List<PosDineInZone> {
  if (floorKey.isEmpty()) return zones
  if (floorKey == "__none__") return zones.filter { it.id == null }
  val floorIdRaw = floorKey.removePrefix("floor:")
  return zones.filter { it.id != null && it.floorId?.toString() == floorIdRaw }
}

// Under the "no floor" key only tables without a zone are shown.
internal fun PosTableItem.matchesWalkInFloor(floorKey: String): Boolean =
  when {
    floorKey.isEmpty() -> true
    floorKey == "__none__" -> categoryId == null
    else -> floorId?.toString() == floorKey.removePrefix("floor:")
  }

internal fun PosTableItem.matchesWalkInZone(zoneKey: String): Boolean =
  when {
    zoneKey.isEmpty() -> true
    // Zone keys carry no prefix, so key "7" matches a table whose categoryId prints as 7.
    zoneKey == "__none__" -> categoryId == null
    else -> categoryId?.toString() == zoneKey
  }

internal fun filterWalkInTables(
  tables: List<PosTableItem>,
  floorKey: String,
  zoneKey: String,
): List<PosTableItem> =
  tables.filter { t -> t.matchesWalkInFloor(floorKey) && t.matchesWalkInZone(zoneKey) }

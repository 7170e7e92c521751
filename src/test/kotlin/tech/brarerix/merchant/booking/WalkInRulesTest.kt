/*
 * Unit tests of the table board's pure rules: filtering tables by floor and zone keys, listing a
 * floor's zones, deciding on zone tabs, and wording exceptions. The fixture has one zone and one
 * table on each of floors 10 and 20. It also has a zone with no id and a table with neither
 * category nor floor.
 */
package tech.brarerix.merchant.booking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.network.ApiException
import tech.brarerix.merchant.feature.walkin.filterWalkInTables
import tech.brarerix.merchant.feature.walkin.shouldShowWalkInZoneTabs
import tech.brarerix.merchant.feature.walkin.toWalkInFriendlyError
import tech.brarerix.merchant.feature.walkin.walkInZonesForFloor

/** The table board's floor and zone rules and its error wording. */
class WalkInRulesTest {
    private val zones = listOf(
        PosDineInZone(id = 1, name = "A区", floorId = 10),
        PosDineInZone(id = 2, name = "B区", floorId = 20),
        PosDineInZone(id = null, name = "未分区"),
    )
    private val tables = listOf(
        PosTableItem(resourceId = 1, name = "A01", categoryId = 1, floorId = 10),
        PosTableItem(resourceId = 2, name = "B01", categoryId = 2, floorId = 20),
        PosTableItem(resourceId = 3, name = "X", categoryId = null, floorId = null),
    )

    @Test
    fun floorAndZoneKeysNarrowTablesAndZones() {
        // A "floor:10" key keeps only the table on floor 10. The next line shows that a plain "2"
        // zone key matches on categoryId.
        assertEquals(listOf("A01"), filterWalkInTables(tables, "floor:10", "").map { it.name })
        assertEquals(listOf("B01"), filterWalkInTables(tables, "", "2").map { it.name })
        // The "no zone" key keeps only tables without a category, on either axis.
        assertEquals(listOf("X"), filterWalkInTables(tables, "__none__", "__none__").map { it.name })
        // Empty keys apply no filter, so all three tables remain.
        assertEquals(3, filterWalkInTables(tables, "", "").size)
        assertEquals(listOf(1), walkInZonesForFloor(zones, "floor:10").map { it.id })
        // The "__none__" floor key keeps only the zone that has no id.
        assertEquals(listOf<Int?>(null), walkInZonesForFloor(zones, "__none__").map { it.id })
        // Zone tabs need two real zones, or one beside the unzoned.
        assertTrue(shouldShowWalkInZoneTabs(zones))
        // drop(1) leaves B区 beside 未分区, which still earns tabs; take(1) leaves A区 alone, which
        // does not.
        assertTrue(shouldShowWalkInZoneTabs(zones.drop(1)))
        assertFalse(shouldShowWalkInZoneTabs(zones.take(1)))
    }

    @Test
    fun errorsReadAsTheServerSaysOrAsANetworkFailure() {
        // A server reply keeps its own message, a code of 0 maps to the network wording, and any
        // other exception falls back to the generic text.
        assertEquals("A01 已开台", toWalkInFriendlyError(ApiException(409, "A01 已开台")))
        assertEquals("网络异常，请检查网络后重试", toWalkInFriendlyError(ApiException(0, "timeout")))
        assertEquals("操作失败", toWalkInFriendlyError(IllegalStateException()))
    }
}

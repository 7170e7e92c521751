/*
 * Wraps the value property of Compose MutableState holders in plain functions: read-and-write
 * pairs for Boolean flags, and read-only getters for text, a nullable Int, Int sets, an
 * Int-to-String map and lists of kitchen print scheme and loyalty tier records. Each function goes
 * straight to state.value, so a read made during composition subscribes the caller to that state.
 * Every function is private, so only code in this file can call them.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.KitchenPrintSchemeRecord
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord

// Small read and write accessors for the Compose state used by the menu item edit dialog.

private fun readBooleanState(state: MutableState<Boolean>) = state.value
/**
 * Assigns without comparing first; whether writing an equal value recomposes readers depends on
 * the policy the state was created with.
 */
private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBooleanState2(state: MutableState<Boolean>) = state.value
private fun writeBooleanState2(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBooleanState3(state: MutableState<Boolean>) = state.value
private fun writeBooleanState3(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBooleanState4(state: MutableState<Boolean>) = state.value
private fun writeBooleanState4(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBooleanState5(state: MutableState<Boolean>) = state.value
private fun writeBooleanState5(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBooleanState6(state: MutableState<Boolean>) = state.value
private fun writeBooleanState6(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readStringState(state: MutableState<String>) = state.value
private fun readStringState2(state: MutableState<String>) = state.value
private fun readStringState3(state: MutableState<String>) = state.value
private fun readStringState4(state: MutableState<String>) = state.value
private fun readStringState5(state: MutableState<String>) = state.value
private fun readStringState6(state: MutableState<String>) = state.value
/**
 * Passes null through unchanged, so callers must handle the empty case.
 */
private fun readIntState(state: MutableState<Int?>) = state.value
/**
 * The returned Set is read-only, so changing a selection means writing a new Set into the state.
 */
private fun readIntSetState(state: MutableState<Set<Int>>) = state.value
private fun readIntSetState2(state: MutableState<Set<Int>>) = state.value
private fun readIntStringMapState(state: MutableState<Map<Int, String>>) = state.value
private fun readKitchenPrintSchemesState(state: MutableState<List<KitchenPrintSchemeRecord>>) = state.value
private fun readLoyaltyTiersState(state: MutableState<List<LoyaltyTierConfigRecord>>) = state.value

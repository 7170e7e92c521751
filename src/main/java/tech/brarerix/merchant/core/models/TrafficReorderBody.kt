/*
 * Serializable body carrying a list of integers under the key order, kept in sequence.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class TrafficReorderBody(val order: List<Int>)

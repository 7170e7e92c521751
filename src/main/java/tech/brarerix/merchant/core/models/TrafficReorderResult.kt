/*
 * Serializable result holding an updated count, which decodes as zero when the field is absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class TrafficReorderResult(val updated: Int = 0)

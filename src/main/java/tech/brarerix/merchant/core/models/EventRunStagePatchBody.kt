/*
 * Serializes a single stage string to a JSON object whose only key is stage.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class EventRunStagePatchBody(val stage: String)

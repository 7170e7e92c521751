/*
 * Serializable body holding one required status string, which has no default value.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class EventRunTaskPatchBody(val status: String)

/*
 * Serializable body holding one force flag, false unless given.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class KitchenPrintQueueForceBody(val force: Boolean = false)

/*
 * Wraps one code string, which kotlinx.serialization encodes as a one-key JSON object.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class InviteQRBody(val code: String)

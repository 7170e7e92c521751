/*
 * Serializable pair of phone and code strings; both are required because neither has a default.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MobileLoginBody(
    val phone: String,
    val code: String,
)

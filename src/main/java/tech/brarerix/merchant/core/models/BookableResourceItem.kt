/*
 * A serializable bookable resource where only id is required and every other field has a default.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent is_active key decodes as true.
 */
@Serializable
data class BookableResourceItem(
    val id: Int,
    val name: String = "",
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    val capacity: Int? = null
)

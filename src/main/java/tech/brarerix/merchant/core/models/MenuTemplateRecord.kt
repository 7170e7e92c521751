package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Menu template with its optional entries. */
@Serializable
data class MenuTemplateRecord(
    val id: Int,
    val name: String = "",
    val description: String? = null,
    @SerialName("is_active") val isActive: Boolean? = true,
    val entries: List<MenuTemplateEntryRecord>? = null,
)

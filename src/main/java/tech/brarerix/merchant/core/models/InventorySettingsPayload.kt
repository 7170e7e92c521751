package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** DTO pengaturan inventori; semua field opsional. */
@Serializable
data class InventorySettingsPayload(
    @SerialName("deduct_on_serve")
    val deductOnServe: Boolean? = null,
    @SerialName("module_enabled")
    val moduleEnabled: Boolean? = null,
)

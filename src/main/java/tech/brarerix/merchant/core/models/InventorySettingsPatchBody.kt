package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body PATCH pengaturan inventori. */
@Serializable
data class InventorySettingsPatchBody(
    @SerialName("deduct_on_serve")
    val deductOnServe: Boolean,
)

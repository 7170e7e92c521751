package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/** One dish in a prep list. */
@Serializable
data class PrepListDish(
    val name: String? = null,
    val qty: Int? = null,
    /** Revenue as a display string; optional. */
    val revenue: String? = null,
    val layer: String? = null,
)

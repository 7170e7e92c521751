package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Every field is optional; null fields are left out of the encoded body unless defaults are encoded.
@Serializable
data class OperatingProfilePatchBody(
    val modules: List<String>? = null,
    @SerialName("default_home") val defaultHome: String? = null,
    val wizard: Map<String, Boolean>? = null,
)

/*
 * Holds the merchant access payload decoded with kotlinx.serialization, mapping snake_case JSON
 * keys onto Kotlin properties. It gathers the merchant's identity and images, the caller's role
 * and permissions, the resource scope, an operating profile, capability flags, operator details
 * and the stores available.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccessResponse(
    @SerialName("merchant_id")
    val merchantId: Int = 0,
    @SerialName("merchant_name_zh")
    val merchantNameZh: String = "",
    @SerialName("merchant_name_ug")
    val merchantNameUg: String? = null,
    @SerialName("merchant_icon")
    val merchantIcon: String? = null,
    @SerialName("merchant_cover_image")
    val merchantCoverImage: String? = null,
    val role: String = "",
    @SerialName("role_label")
    val roleLabel: String = "",
    @SerialName("is_owner")
    val isOwner: Boolean = false,
    val permissions: List<String> = emptyList(),
    @SerialName("permission_template")
    val permissionTemplate: String? = null,
    @SerialName("permission_template_label")
    val permissionTemplateLabel: String? = null,
    @SerialName("allowed_resource_ids")
    val allowedResourceIds: List<Int> = emptyList(),
    @SerialName("resource_scope_limited")
    val resourceScopeLimited: Boolean = false,
    @SerialName("operating_profile")
    val operatingProfile: OperatingProfile = OperatingProfile(),
    val capabilities: Map<String, Boolean> = emptyMap(),
    @SerialName("operator_name")
    val operatorName: String? = null,
    @SerialName("operator_avatar")
    val operatorAvatar: String? = null,
    @SerialName("member_id")
    val memberId: Int? = null,
    @SerialName("available_stores")
    val availableStores: List<MerchantStoreSummary> = emptyList(),
)

/*
 * Holds a merchant's shop profile as an immutable value decoded from snake_case JSON, covering
 * localized names and descriptions, contact details, addresses, media URLs, a gallery and status
 * fields.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps each snake_case JSON key to its camelCase property. Every property has a
 * default, so a payload missing any key still decodes, with absent fields set to null. The
 * exception is canEdit, which becomes true when its key is absent but stays null if the JSON sends
 * an explicit null.
 */
@Serializable
data class MerchantProfile(
    val id: Int? = null,

    // --- 店铺名称 ---
    @SerialName("display_name") val displayName: String? = null,          // English
    @SerialName("display_name_zh") val displayNameZh: String? = null,     // Chinese
    @SerialName("display_name_ug") val displayNameUg: String? = null,     // Uyghur

    // --- 联系方式 ---
    @SerialName("contact_phone") val contactPhone: String? = null,
    @SerialName("contact_email") val contactEmail: String? = null,

    // --- 地址 ---
    @SerialName("business_address") val businessAddress: String? = null,
    @SerialName("detailed_address") val detailedAddress: String? = null,

    // --- 店铺封面 & 图标 ---
    @SerialName("cover_image") val coverImage: String? = null,
    val icon: String? = null,

    // --- 展示视频 ---
    @SerialName("video_url") val videoUrl: String? = null,

    // --- 店铺介绍 ---
    val description: String? = null,      // English
    @SerialName("description_zh") val descriptionZh: String? = null,      // Chinese

    // --- Gallery (image URLs) ---
    val gallery: List<String>? = null,

    // --- 状态 ---
    @SerialName("business_status") val businessStatus: String? = null,
    @SerialName("business_status_display") val businessStatusDisplay: String? = null,
    @SerialName("verification_status_display") val verificationStatusDisplay: String? = null,
    @SerialName("can_edit") val canEdit: Boolean? = true
)

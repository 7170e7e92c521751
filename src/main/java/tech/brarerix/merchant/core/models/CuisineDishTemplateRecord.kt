/*
 * Holds one dish template from a cuisine catalogue as a kotlinx.serialization model decoded from
 * snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so it is the one key the input must contain. A missing key gets its
 * default: empty text for code and name, null for the rest.
 */
@Serializable
data class CuisineDishTemplateRecord(
    val id: Int,
    val code: String = "",
    val name: String = "",
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("category_name") val categoryName: String? = null,
    @SerialName("category_path") val categoryPath: String? = null,
    @SerialName("default_price") val defaultPrice: String? = null,
    val unit: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val notes: String? = null,
    @SerialName("cuisine_id") val cuisineId: Int? = null,
    @SerialName("cuisine_code") val cuisineCode: String? = null,
    @SerialName("cuisine_name") val cuisineName: String? = null,
    @SerialName("in_merchant_menu") val inMerchantMenu: Boolean? = null,
)

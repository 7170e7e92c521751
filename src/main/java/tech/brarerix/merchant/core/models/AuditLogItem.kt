package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 操作日志条目。detail 保留服务端原始结构。
 */
@Serializable
data class AuditLogItem(
    val id: Int,
    val action: String = "",
    @SerialName("action_label") val actionLabel: String = "",
    val summary: String = "",
    @SerialName("operator_name") val operatorName: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    val detail: Map<String, JsonElement>? = null,
)

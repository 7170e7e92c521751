/*
 * One serializable page of audit log items, with total, offset and limit defaulting to 50.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class AuditLogsPayload(
    val logs: List<AuditLogItem> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val limit: Int = 50
)

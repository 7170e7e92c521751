/*
 * Decodes a document list and a total, each defaulting when absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class HelpDocumentsPayload(
    val documents: List<HelpDocumentItem> = emptyList(),
    val total: Int = 0,
)

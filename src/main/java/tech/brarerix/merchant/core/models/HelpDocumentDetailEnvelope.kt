/*
 * Wraps one help document under the document key, null when absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class HelpDocumentDetailEnvelope(
    val document: HelpDocumentDetail? = null,
)

/*
 * Holds a file's bytes with its name and MIME type.
 */
package tech.brarerix.merchant.core.ui

internal data class PreparedUpload(
    val bytes: ByteArray,
    val fileName: String,
    val mimeType: String,
)

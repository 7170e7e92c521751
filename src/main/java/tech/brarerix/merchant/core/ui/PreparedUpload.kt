package tech.brarerix.merchant.core.ui

private data class PreparedUpload(
    val bytes: ByteArray,
    val fileName: String,
    val mimeType: String,
)

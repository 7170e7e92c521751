// Stand-in for the merchant-console server, which can't be had here: the QR images its replies carry
// (store, table, invite, guest checkout and pay codes), drawn with zxing.
package tech.brarerix.merchant.standin

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

/** A QR code of [text], as a PNG in base64. */
fun qrPngBase64(text: String): String {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_BYTE_BINARY)
    for (y in 0 until matrix.height) for (x in 0 until matrix.width) image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
    val out = ByteArrayOutputStream()
    ImageIO.write(image, "png", out)
    return Base64.getEncoder().encodeToString(out.toByteArray())
}

package tech.brarerix.merchant.feature.dashboard

import android.content.Context
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning

/**
 * The code scanner behind the dashboard's scan button: it hands the scanned text to onText, or a
 * failure to onFailure. The GMS scanner needs Play services and a camera, which a JVM test run
 * lacks, so tests put in a scanner that hands over a given text.
 */
object DashboardCodeScanner {
    // Scanning is limited to QR codes. A new scanner client is built for each tap.
    var scan: (context: Context, onText: (String?) -> Unit, onFailure: (Exception) -> Unit) -> Unit =
        { context, onText, onFailure ->
            val opts = GmsBarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
            GmsBarcodeScanning.getClient(context, opts).startScan()
                .addOnSuccessListener { barcode -> onText(barcode.rawValue) }
                .addOnFailureListener { e -> onFailure(e) }
        }
}

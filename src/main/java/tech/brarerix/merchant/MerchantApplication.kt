package tech.brarerix.merchant

import android.app.Application
import android.util.Base64
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.map.Mapper
import coil.request.Options
import java.nio.ByteBuffer

/**
 * 全局入口，持有容器实例，Activity 通过
 *   `(application as MerchantApplication).container`
 * 取依赖。
 */
class MerchantApplication : Application(), ImageLoaderFactory {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Set once here; reading container earlier throws, as it is lateinit.
        container = AppContainer(this)
    }

    /** Coil's loader for every AsyncImage; the QR dialogs hand it data: URIs. */
    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this).components { add(DataUriMapper()) }.build()
}

/** Coil 2 fetches no data: URIs: a base64 one becomes its bytes, which Coil decodes. */
private class DataUriMapper : Mapper<String, ByteBuffer> {
    override fun map(data: String, options: Options): ByteBuffer? =
        if (data.startsWith("data:") && ";base64," in data) {
            ByteBuffer.wrap(Base64.decode(data.substringAfter(";base64,"), Base64.DEFAULT))
        } else null
}

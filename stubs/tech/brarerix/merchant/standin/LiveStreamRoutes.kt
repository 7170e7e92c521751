// Stand-in for the merchant-console server, which can't be had here: the live order stream
// (Server-Sent Events) that tells the app when an order of its store changed.
package tech.brarerix.merchant.standin

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

object LiveStreamRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        router.get("$MC/orders/live/stream/") { call ->
            val merchantId = call.merchantId
            Reply.Stream { out ->
                val changed = LinkedBlockingQueue<Int>()
                val listener = StandInState.OrderListener { merchant, orderId -> if (merchant == merchantId) changed.offer(orderId) }
                state.addOrderListener(listener)
                val writer = out.bufferedWriter(Charsets.UTF_8)
                try {
                    writer.write(": connected\n\n")
                    writer.flush()
                    while (true) {
                        val orderId = changed.poll(state.settings.keepaliveSeconds, TimeUnit.SECONDS)
                        if (orderId == null) {
                            writer.write(": keepalive\n\n")
                        } else {
                            val event = buildJsonObject {
                                put("type", "order_changed")
                                put("merchant_id", merchantId)
                                put("order_id", orderId)
                            }
                            writer.write("data: $event\n\n")
                        }
                        writer.flush()
                    }
                } catch (_: InterruptedException) {
                    // The server is stopping.
                } catch (_: IOException) {
                    // The app closed the stream.
                } finally {
                    state.removeOrderListener(listener)
                }
            }
        }
    }
}

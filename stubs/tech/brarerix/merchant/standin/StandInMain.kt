// Stand-in for the merchant-console server, which can't be had here: starts it on the port that
// system property standin.port names (8765 by default) and keeps it running.
package tech.brarerix.merchant.standin

fun main() {
    val server = StandInServer(System.getProperty("standin.port")?.toIntOrNull() ?: 8765).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("[stand-in] merchant-console stand-in listening on ${server.baseUrl}")
    println("[stand-in] owner ${Seed.OWNER_PHONE}, staff ${Seed.STAFF_PHONE}; SMS codes are printed here")
    Thread.currentThread().join()
}

/*
 * Reads JSON fixture files bundled under the assets fixtures folder and decodes them into typed
 * values. loadRaw resolves the path and returns the text. load parses that text, unwraps a
 * top-level data field when one is present, and decodes the result with the configured Json.
 */
package tech.brarerix.merchant.core.network

import android.content.Context
import android.content.res.AssetManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import tech.brarerix.merchant.AppConfig

/** Loads bundled JSON fixtures from assets. */
class FixtureStore(
  context: Context,
  val json: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
  },
) {
  private val assets: AssetManager = context.applicationContext.assets

  fun enabled(): Boolean = AppConfig.useFixtureData

  fun loadRaw(name: String): String {
    // Both "orders" and "orders.json" resolve to fixtures/orders.json.
    val path = if (name.endsWith(".json")) "fixtures/$name" else "fixtures/$name.json"
    return assets.open(path).bufferedReader().use { it.readText() }
  }

  inline fun <reified T> load(name: String): T {
    val raw = loadRaw(name)
    val element = json.parseToJsonElement(raw)
    // For example, {"data":[...]} decodes only the array, while a bare array, or an object without
    // data, decodes whole.
    val payload = if (element is JsonObject && "data" in element) {
      element.getValue("data")
    } else {
      element
    }
    return json.decodeFromJsonElement(payload)
  }
}

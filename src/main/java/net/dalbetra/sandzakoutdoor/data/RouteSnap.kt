package net.dalbetra.sandzakoutdoor.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import net.dalbetra.sandzakoutdoor.BuildConfig

/**
 * Routes the anchors through the routing server ([BuildConfig.ROUTING_URL], Valhalla's API,
 * bicycle costing) and returns the path snapped onto real ways.
 */
object RouteSnap {
    private val http = OkHttpClient.Builder()
        .connectTimeout(6, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(8, java.util.concurrent.TimeUnit.SECONDS)
        .build()
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * @return snapped polyline vertices, or null if there are fewer than two anchors,
     * the instance is unreachable or returns an error, or fewer than two points come back.
     */
    suspend fun snapToPath(anchors: List<RoutePoint>): List<RoutePoint>? = withContext(Dispatchers.IO) {
        if (anchors.size < 2) return@withContext null
        // Timeouts, I/O failures and malformed responses all end here as null rather than being
        // thrown.
        runCatching {
            // Every anchor is sent as a break location, so each one splits the route into a
            // separate leg; the request key is lon, not lng.
            val locArray = anchors.joinToString(",", "[", "]") { p ->
                "{\"lat\":${p.lat},\"lon\":${p.lng},\"type\":\"break\"}"
            }
            val body = """
                {"locations":$locArray,"costing":"bicycle",
                 "costing_options":{"bicycle":{"bicycle_type":"Mountain","use_hills":0.8}},
                 "directions_options":{"units":"kilometers"}}
            """.trimIndent().toRequestBody("application/json".toMediaType())

            val req = okhttp3.Request.Builder().url(BuildConfig.ROUTING_URL).post(body).build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@use null
                val txt = resp.body?.string() ?: return@use null
                val trip = json.parseObject(txt)?.get("trip") as? JsonObject ?: return@use null
                val legs = trip["legs"]?.jsonArray ?: return@use null
                // Union every leg shape: that is all real on-trail polyline points.
                val out = ArrayList<RoutePoint>()
                for (leg in legs) {
                    val shape = (leg as? JsonObject)?.get("shape")
                        ?.jsonPrimitive?.contentOrNull ?: continue
                    // Valhalla encodes leg shapes at six decimal places, so the precision here
                    // must be 6.
                    val pts = RouteGeometry.decodePolyline(shape, 6)
                    // Each later leg starts where the previous one ended, so its first point is
                    // dropped: legs A,B,C and C,D give A,B,C,D.
                    if (out.isEmpty() || pts.isEmpty()) out.addAll(pts)
                    else out.addAll(pts.drop(1)) // drop dup of joint
                }
                // A single point is not a usable path.
                if (out.size < 2) null else out
            }
        }.getOrNull()
    }

    /**
     * Returns null on malformed text or a non-object root instead of throwing.
     */
    private fun Json.parseObject(text: String): JsonObject? =
        runCatching { parseToJsonElement(text).jsonObject }.getOrNull()
}

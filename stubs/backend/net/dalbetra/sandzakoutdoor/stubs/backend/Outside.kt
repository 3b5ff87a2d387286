package net.dalbetra.sandzakoutdoor.stubs.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.abs

/**
 * Replacements for the two public servers the app calls: the routing server (POST /route, the
 * request and response shapes RouteSnap uses) and the weather server (GET /v1/forecast, the
 * forecast shape WeatherService reads), answered from weather.json beside this file.
 */
object Outside {
    fun routes(): List<Route> = Router().apply {
        post("route", auth = false) { r -> route(String(r.bytes)) }
        get("v1/forecast", auth = false) { r -> forecast(r.q("latitude")!!.toDouble(), r.q("longitude")!!.toDouble(), r.q("forecast_hours")?.toInt() ?: 1) }
    }.list

    /** One leg between each pair of locations, along the straight line, a point every 25 m. */
    private fun route(body: String): Reply {
        val locs = Json.parseToJsonElement(body).jsonObject["locations"]!!.jsonArray.map {
            it.jsonObject["lat"]!!.jsonPrimitive.double to it.jsonObject["lon"]!!.jsonPrimitive.double
        }
        if (locs.size < 2) throw HttpError(400, "At least two locations are needed.")
        val legs = locs.zipWithNext().joinToString(",") { (a, b) -> "{\"shape\":\"${Geo.encodePolyline(Geo.densify(listOf(a, b), 25.0), 6)}\"}" }
        return Reply(200, "{\"trip\":{\"legs\":[$legs],\"status\":0}}".toByteArray())
    }

    /** An area of the weather data: a box with the current rain and the chance of it. */
    private class Cell(val lat: Double, val lng: Double, val precipitation: Double, val weatherCode: Int, val probability: Int)

    private val cells: List<Cell> by lazy {
        val text = Outside::class.java.getResourceAsStream("weather.json")!!.bufferedReader().readText()
        Json.parseToJsonElement(text).jsonArray.map { e ->
            val o = e.jsonObject
            fun n(k: String) = o[k]!!.jsonPrimitive.double
            Cell(n("lat"), n("lng"), n("precipitation"), n("weather_code").toInt(), n("probability").toInt())
        }
    }

    private fun forecast(lat: Double, lng: Double, hours: Int): Reply {
        val c = cells.minBy { abs(it.lat - lat) + abs(it.lng - lng) }
        val prob = List(hours.coerceIn(1, 24)) { c.probability }.joinToString(",")
        return Reply(200, ("{\"latitude\":$lat,\"longitude\":$lng,\"current\":{\"precipitation\":${c.precipitation},\"weather_code\":${c.weatherCode}}," +
            "\"hourly\":{\"precipitation_probability\":[$prob]}}").toByteArray())
    }
}

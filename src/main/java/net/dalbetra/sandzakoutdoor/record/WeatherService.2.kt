package net.dalbetra.sandzakoutdoor.record

import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

import net.dalbetra.sandzakoutdoor.data.ApiClient

/**
 * Фетч текущих погодных условий окружения: осадки и WMO weather_code
 * (Open-Meteo, free, no API key).
 */
object WeatherService {

    /**
     * Runs the blocking HTTP call on the IO dispatcher and returns null on any failure rather than
     * throwing.
     */
    suspend fun fetchRain(lat: Double, lng: Double): RainInfo? = withContext(Dispatchers.IO) {
        // Open-Meteo free, без ключа. Текущие осадки в мм и weather_code.
        // hourly precipitation_probability — % шанс выпадения осадков на ближайший час.
        val url = URL(
            "https://api.open-meteo.com/v1/forecast?" +
            "latitude=${"%.4f".format(Locale.US, lat)}&longitude=${"%.4f".format(Locale.US, lng)}&" +
            "current=precipitation,weather_code&" +
            "hourly=precipitation_probability&forecast_hours=1&timezone=auto"
        )
        // A timeout, an HTTP error status (inputStream throws on those) or a parse error all end
        // up as null.
        runCatching {
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 8_000
            conn.readTimeout = 8_000
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            conn.disconnect()
            val parsed = ApiClient.json.decodeFromString<Resp>(body)
            // Missing values fall back to 0, so an absent field reads the same as no rain or code
            // 0.
            val precip = parsed.current?.precipitation ?: 0.0
            // With forecast_hours=1 the list holds at most one entry, and firstOrNull covers an
            // empty list.
            val probability = parsed.hourly?.precipitationProbability?.firstOrNull() ?: 0
            val code = parsed.current?.weatherCode ?: 0
            RainInfo(precip, probability, code)
        }.getOrNull()
    }

    @Serializable
    private data class Resp(
        val current: Current? = null,
        val hourly: Hourly? = null,
    ) {
        @Serializable
        data class Current(
            val precipitation: Double? = null,
            val weatherCode: Int? = null,
        )
        @Serializable
        data class Hourly(
            val precipitationProbability: List<Int>? = null,
        )
    }
}

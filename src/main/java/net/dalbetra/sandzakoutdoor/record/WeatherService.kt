/*
 * Asks a weather server for current precipitation, the weather code and the next-hour
 * precipitation chance at a coordinate, and maps the weather code to a Material icon. fetchRain
 * builds the query URL and reads the reply on the IO dispatcher. It then decodes the reply into
 * the private Resp types with ApiClient.json and turns any missing field into zero inside a
 * RainInfo. rainIcon stands apart and can be applied to that code.
 */
package net.dalbetra.sandzakoutdoor.record

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Grain
import androidx.compose.material.icons.filled.Thunderstorm
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.WbCloudy
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.ui.graphics.vector.ImageVector
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import net.dalbetra.sandzakoutdoor.BuildConfig
import net.dalbetra.sandzakoutdoor.data.ApiClient

/**
 * Branches are checked in order, and any code outside the listed values and ranges falls through
 * to the cloud icon; for example 60 lies between 51..57 and 61..67, so it gets Cloud.
 */
fun rainIcon(weatherCode: Int): ImageVector = when (weatherCode) {
    0 -> Icons.Filled.WbSunny
    1, 2 -> Icons.Filled.WbCloudy
    3 -> Icons.Filled.Cloud
    45, 48 -> Icons.Filled.Cloud
    in 51..57 -> Icons.Filled.Grain
    in 61..67 -> Icons.Filled.WaterDrop
    in 71..77 -> Icons.Filled.AcUnit
    in 80..82 -> Icons.Filled.WaterDrop
    85, 86 -> Icons.Filled.AcUnit
    in 95..99 -> Icons.Filled.Thunderstorm
    else -> Icons.Filled.Cloud
}

/**
 * Fetches the current weather around a point: precipitation and the WMO weather_code
 * (Open-Meteo, free, no API key).
 */
object WeatherService {

    /**
     * Coordinates use Locale.US with four decimals so the separator is always a dot whatever the
     * device locale.
     */
    suspend fun fetchRain(lat: Double, lng: Double): RainInfo? = withContext(Dispatchers.IO) {
        // The weather server (Open-Meteo's API), no key. Current precipitation in mm and weather_code;
        // hourly precipitation_probability is the % chance of precipitation in the next hour.
        val url = URL(
            "${BuildConfig.WEATHER_URL}?" +
            "latitude=${"%.4f".format(Locale.US, lat)}&longitude=${"%.4f".format(Locale.US, lng)}&" +
            "current=precipitation,weather_code&" +
            "hourly=precipitation_probability&forecast_hours=1&timezone=auto"
        )
        // Connection, timeout and decoding exceptions thrown in this block become a null result
        // instead of reaching the caller.
        runCatching {
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 8_000
            conn.readTimeout = 8_000
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            conn.disconnect()
            val parsed = ApiClient.json.decodeFromString<Resp>(body)
            // A reply without a current block yields RainInfo(0.0, 0, 0) when hourly is also
            // absent.
            val precip = parsed.current?.precipitation ?: 0.0
            // Only the first hourly entry is read, matching forecast_hours=1 in the query.
            val probability = parsed.hourly?.precipitationProbability?.firstOrNull() ?: 0
            val code = parsed.current?.weatherCode ?: 0
            RainInfo(precip, probability, code)
        }.getOrNull()
    }

    /**
     * Every field defaults to null, so a reply lacking a block still decodes.
     */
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

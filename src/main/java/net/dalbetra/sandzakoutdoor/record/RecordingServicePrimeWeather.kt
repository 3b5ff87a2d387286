/*
 * Fetches rain for a coordinate into RecordingEngine's shared rain value.
 */
package net.dalbetra.sandzakoutdoor.record

suspend fun primeWeatherRain(lat: Double, lng: Double) {
    // On null, returns early and keeps the previous rain value.
    val r = WeatherService.fetchRain(lat, lng) ?: return
    RecordingEngine.rain.value = r
}

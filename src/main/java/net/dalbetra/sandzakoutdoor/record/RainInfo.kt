/*
 * Groups a precipitation amount in millimetres, its probability in percent, and a weather code.
 */
package net.dalbetra.sandzakoutdoor.record

data class RainInfo(
    val precipitationMm: Double,
    val probabilityPct: Int,
    val weatherCode: Int,
)

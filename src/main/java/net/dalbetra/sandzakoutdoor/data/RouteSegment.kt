package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

// Segment na ruti: fromIdx/toIdx su indeksi pocetka i kraja segmenta na track-u,
// direction/reversed opisuju smer prolaza, distanceM/elevGainM duzinu i uspon.
// Bez podataka fromIdx/toIdx ostaju 0..0.
// myBestS = TVOJE najbrze vreme na segmentu (s).
@Serializable
data class RouteSegment(
    val id: String,
    val name: String,
    val direction: String = "flat",
    val distanceM: Double = 0.0,
    val elevGainM: Double = 0.0,
    val avgGrade: Double? = null,
    val fromIdx: Int = 0,
    val toIdx: Int = 0,
    val reversed: Boolean = false,
    val myBestS: Int? = null,
)

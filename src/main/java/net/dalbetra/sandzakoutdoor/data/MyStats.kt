package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Minutes of activity in [year]: per month (January first) and per weekday (Monday first). */
@Serializable
data class MyStats(
    val year: Int,
    val monthlyMin: List<Int> = emptyList(),
    val weekdayMin: List<Int> = emptyList(),
)

/*
 * Reads heart-rate samples from Health Connect for an activity's time window and writes them into
 * an activity payload. Callers check availability, ask for the read permission through the
 * contract, then call read for (seconds from start, bpm) pairs sorted by time. They pass those
 * pairs to merge, which sets each point's hr and the payload's average and max. Errors from Health
 * Connect calls give false or an empty list instead of being thrown.
 */
package net.dalbetra.sandzakoutdoor.record

import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload

object HealthConnectHr {

    /**
     * This holds only the heart-rate read permission, and granted requires all of it.
     */
    val permissions: Set<String> = setOf(
        HealthPermission.getReadPermission(HeartRateRecord::class),
    )

    fun available(context: Context): Boolean =
        HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE

    fun requestContract(): ActivityResultContract<Set<String>, Set<String>> =
        PermissionController.createRequestPermissionResultContract()

    suspend fun granted(context: Context): Boolean {
        if (!available(context)) return false
        // Any exception from the client or the permission query becomes false.
        return runCatching {
            val client = HealthConnectClient.getOrCreate(context)
            val g = client.permissionController.getGrantedPermissions()
            g.containsAll(permissions)
        }.getOrDefault(false)
    }

    /**
     * Čita HeartRateRecord samples u [startMs..endMs] i vraća listu (sec-from-start, bpm).
     * Ako user nije dao permission ili HC nije dostupan — vraća praznu listu (silent fallback).
     */
    suspend fun read(context: Context, startMs: Long, endMs: Long): List<Pair<Int, Int>> {
        // An empty or reversed window returns early without creating a client.
        if (!available(context) || endMs <= startMs) return emptyList()
        return runCatching {
            val client = HealthConnectClient.getOrCreate(context)
            val range = TimeRangeFilter.between(
                Instant.ofEpochMilli(startMs),
                Instant.ofEpochMilli(endMs),
            )
            // A long activity's records come in pages: each page is read.
            val records = mutableListOf<HeartRateRecord>()
            // A null token requests the first page, and the loop stops when a response has no next
            // token.
            var page: String? = null
            do {
                val resp = client.readRecords(
                    ReadRecordsRequest(
                        recordType = HeartRateRecord::class,
                        timeRangeFilter = range,
                        pageToken = page,
                    )
                )
                records += resp.records
                page = resp.pageToken
            } while (page != null)
            val samples = records.flatMap { it.samples }
            samples.map { s ->
                val secFromStart = ((s.time.toEpochMilli() - startMs) / 1000L).toInt().coerceAtLeast(0)
                secFromStart to s.beatsPerMinute.toInt()
            }.sortedBy { it.first }
        }.getOrDefault(emptyList())
    }

    /** Popunjava hr polje u svakoj tački i update avg/max u payload-u. */
    fun merge(
        p: CreateActivityPayload,
        samples: List<Pair<Int, Int>>,
    ): CreateActivityPayload {
        // Without samples the payload is returned as is, so its avg and max stay unchanged.
        if (samples.isEmpty()) return p
        // Linear match: svaka tačka dobija najbliži sample u vremenu.
        val updated = p.points.toMutableList()
        var sumHr = 0
        var maxHr = 0
        var count = 0
        // hrIdx only moves forward, so this matching relies on points ordered by t and on samples
        // sorted as read returns them.
        var hrIdx = 0
        for (i in updated.indices) {
            val sec = updated[i].t
            // On a tie the later sample wins. With samples at 0 and 10 and a point at t=5, both
            // distances are 5, so the point takes the sample at 10.
            while (hrIdx + 1 < samples.size &&
                kotlin.math.abs(samples[hrIdx + 1].first - sec) <= kotlin.math.abs(samples[hrIdx].first - sec)) {
                hrIdx++
            }
            val hr = samples[hrIdx].second
            updated[i] = updated[i].copy(hr = hr)
            sumHr += hr
            count++
            if (hr > maxHr) maxHr = hr
        }
        return p.copy(
            avgHr = if (count > 0) sumHr / count else null,
            maxHr = if (maxHr > 0) maxHr else null,
            points = updated,
        )
    }
}

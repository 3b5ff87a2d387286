package net.dalbetra.sandzakoutdoor.stubs

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.health.connect.HealthConnectException
import android.health.connect.HealthConnectManager
import android.health.connect.HealthPermissions
import android.health.connect.InsertRecordsResponse
import android.health.connect.ReadRecordsRequest
import android.health.connect.ReadRecordsRequestUsingFilters
import android.health.connect.ReadRecordsRequestUsingIds
import android.health.connect.ReadRecordsResponse
import android.health.connect.TimeInstantRangeFilter
import android.health.connect.aidl.IHealthConnectService
import android.health.connect.datatypes.InstantRecord
import android.health.connect.datatypes.IntervalRecord
import android.health.connect.datatypes.Record
import android.health.connect.internal.datatypes.utils.RecordMapper
import android.health.connect.internal.datatypes.utils.RecordTypePermissionCategoryMapper
import android.os.OutcomeReceiver
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowServiceManager
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Stand-in for Health Connect, the platform's store of health data, which Robolectric lacks.
 * [install] makes the platform's HealthConnectManager reachable under "healthconnect" (its binder
 * service is an empty proxy: this shadow answers in its place), so the connect-client library
 * runs unchanged on it. Records put in through insertRecords (as a watch's app would) are kept in
 * memory with an id each; reads answer by type and time range (a page at a time) or by id, and
 * refuse a type whose read permission the app has not been granted, as Health Connect does.
 * Sessions are handed over with their routes; [settingsScreen] puts Health Connect's own screen on
 * the device. Registered through @Config(shadows = [HealthConnectStandIn::class]).
 */
@Implements(HealthConnectManager::class)
class HealthConnectStandIn {
    companion object {
        private val records = mutableListOf<Record>()

        fun install() {
            ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService::class.java, IHealthConnectService.Default())
            synchronized(records) { records.clear() }
        }

        /** Health Connect's own screen, where the user sets what each app may read (the app's settings link opens it). */
        fun settingsScreen(context: Context) {
            val screen = ComponentName("com.android.healthconnect.controller", "com.android.healthconnect.controller.MainActivity")
            shadowOf(context.packageManager).apply {
                addActivityIfNotPresent(screen)
                addIntentFilterForActivity(screen, IntentFilter(HealthConnectManager.ACTION_HEALTH_HOME_SETTINGS))
            }
        }

        /** The read permission of a platform record type, from the platform's own mapping. */
        private fun readPermission(type: Class<out Record>) = HealthPermissions.getHealthReadPermission(
            RecordTypePermissionCategoryMapper.getHealthPermissionCategoryForRecordType(RecordMapper.getInstance().getRecordType(type)),
        )

        private fun inRange(r: Record, range: TimeInstantRangeFilter?): Boolean {
            if (range == null) return true
            val from = range.startTime ?: java.time.Instant.MIN
            val to = range.endTime ?: java.time.Instant.MAX
            return when (r) {
                is IntervalRecord -> r.startTime < to && r.endTime > from
                is InstantRecord -> r.time >= from && r.time < to
                else -> true
            }
        }
    }

    @Implementation
    fun insertRecords(list: List<Record>, executor: Executor, callback: OutcomeReceiver<InsertRecordsResponse, HealthConnectException>) {
        list.forEach { it.metadata.setId(UUID.randomUUID().toString()) }
        synchronized(records) { records += list }
        executor.execute { callback.onResult(InsertRecordsResponse(list)) }
    }

    @Implementation
    fun <T : Record> readRecords(request: ReadRecordsRequest<T>, executor: Executor, callback: OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException>) {
        val type = request.recordType
        if (RuntimeEnvironment.getApplication().checkSelfPermission(readPermission(type)) != PackageManager.PERMISSION_GRANTED) {
            executor.execute { callback.onError(HealthConnectException(HealthConnectException.ERROR_SECURITY, "${readPermission(type)} not granted")) }
            return
        }
        val found = synchronized(records) {
            records.filter { r ->
                type.isInstance(r) && when (request) {
                    is ReadRecordsRequestUsingIds -> request.recordIdFilters.any { it.id == r.metadata.id }
                    is ReadRecordsRequestUsingFilters -> inRange(r, request.timeRangeFilter as? TimeInstantRangeFilter)
                    else -> false
                }
            }.map(type::cast)
        }
        // a page at a time, as Health Connect answers: the page size from the token's place on
        val filters = request as? ReadRecordsRequestUsingFilters<T>
        val from = filters?.pageToken?.takeIf { it > 0 }?.toInt() ?: 0
        val size = filters?.pageSize ?: found.size
        val next = if (from + size < found.size) (from + size).toLong() else -1
        executor.execute { callback.onResult(ReadRecordsResponse(found.drop(from).take(size), next)) }
    }
}

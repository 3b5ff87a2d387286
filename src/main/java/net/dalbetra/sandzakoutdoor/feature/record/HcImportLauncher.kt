/*
 * Reports progress and outcome through shared Compose state: importing is true only while the list
 * is fetched, and importError carries the denial or empty-result message.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import android.content.Context
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.record.HealthConnectImport

/**
 * Checks that Health Connect read permission is granted, then lists the recent sessions.
 */
internal class HcImportLauncher(
    private val context: Context,
    private val importing: MutableState<Boolean>,
    private val importError: MutableState<String?>,
    private val sessions: MutableState<List<HealthConnectImport.Session>?>,
) {

    suspend fun importSessions() {
        // Denial returns before importing is set, so the progress flag stays untouched.
        if (!HealthConnectImport.granted(context)) {
            importError.value = context.getString(R.string.record_import_permission_denied)
            return
        }
        importing.value = true
        importError.value = null
        try {
            sessions.value = HealthConnectImport.recentSessions(context)
            // An empty result is still stored in sessions alongside the error.
            if (sessions.value.isNullOrEmpty()) {
                importError.value = context.getString(R.string.record_import_no_recent)
            }
        } finally {
            importing.value = false
        }
    }
}

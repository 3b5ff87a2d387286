/*
 * Turns a picked content URI into staged upload state held in shared Compose MutableState fields.
 * Each failure sets importError and returns early, leaving pendingImport and pendingPayload
 * unchanged; only a successful read writes the three pending fields.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.Sport

/**
 * Reads the picked file fully into memory, sniffs the format from the extension, and stages
 * it as a [PendingFileImport] together with its activity payload.
 */
internal class FilePickerImport(
    private val context: Context,
    private val uri: Uri,
    private val importError: MutableState<String?>,
    private val pendingIsWatch: MutableState<Boolean>,
    private val selectedSport: MutableState<Sport>,
    private val pendingImport: MutableState<PendingFileImport?>,
    private val pendingPayload: MutableState<CreateActivityPayload?>,
) {
    fun importFile() {
        importError.value = null
        // The provider's display name is preferred, with the URI's last path segment and then
        // "activity" as fallbacks, so name is never null.
        val name = queryDisplayName(context, uri) ?: uri.lastPathSegment ?: "activity"
        // Lowercased so "Ride.GPX" yields "gpx"; a name with no dot yields an empty string and is
        // rejected below.
        val ext = name.substringAfterLast('.', "").lowercase()
        if (ext !in setOf("fit", "gpx", "tcx")) {
            importError.value = context.getString(R.string.record_import_unsupported_format)
            return
        }
        // A thrown exception becomes null here and is handled the same as a stream that could not
        // be opened.
        val bytes = runCatching {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        }.getOrNull()
        if (bytes == null || bytes.isEmpty()) {
            importError.value = context.getString(R.string.record_import_read_failed)
            return
        }
        // FIT falls to the else branch as generic binary.
        val mime = when (ext) {
            "gpx" -> "application/gpx+xml"
            "tcx" -> "application/tcx+xml"
            else -> "application/octet-stream"
        }
        pendingIsWatch.value = false
        pendingImport.value = (
            PendingFileImport(bytes = bytes, filename = name, mime = mime, sport = selectedSport.value.raw)
        )
        pendingPayload.value = fileImportPayload(context, name)
    }
}

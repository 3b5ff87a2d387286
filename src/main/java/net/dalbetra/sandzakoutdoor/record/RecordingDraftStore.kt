/*
 * Keeps at most one draft as a JSON file in the app's files directory. All three calls swallow
 * exceptions, so callers never see I/O or decode errors.
 */
package net.dalbetra.sandzakoutdoor.record

import android.content.Context
import java.io.File
import kotlinx.serialization.encodeToString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object RecordingDraftStore {
    /**
     * The name is fixed, so each save replaces any earlier draft.
     */
    private const val FILE = "recording-draft.json"

    // Unknown keys in a stored draft are ignored instead of failing the decode.
    private val json = Json { ignoreUnknownKeys = true }

    fun save(context: Context, draft: RecordingDraft) {
        // If the write fails, nothing is reported to the caller.
        runCatching {
            File(context.filesDir, FILE).writeText(json.encodeToString(draft))
        }
    }

    fun load(context: Context): RecordingDraft? = runCatching {
        val file = File(context.filesDir, FILE)
        // A missing file gives null. Corrupt JSON or a missing required field also ends as null
        // through getOrNull, while an absent batterySaver falls back to its default.
        if (!file.exists()) null else json.decodeFromString<RecordingDraft>(file.readText())
    }.getOrNull()

    fun clear(context: Context) {
        // The result of delete is ignored, so clearing when no file exists does nothing.
        runCatching { File(context.filesDir, FILE).delete() }
    }
}

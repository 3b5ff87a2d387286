package net.dalbetra.sandzakoutdoor.record

import android.content.Context
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload

/**
 * Offline-prvi sloj za upload-e snimke. Svaki upload se upiše u fajl
 * ispod `filesDir/pending-uploads/<id>.json`. `flush(context)` ih
 * sekvencijalno šalje backendu, a na uspeh briše fajl.
 */
object PendingUploadStore {

    private const val DIR = "pending-uploads"
    /**
     * Unknown keys are ignored so older or newer files still decode; null lastError is omitted.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    private fun dir(context: Context): File =
        File(context.filesDir, DIR).apply { if (!exists()) mkdirs() }

    fun enqueue(context: Context, payload: CreateActivityPayload): String {
        val id = UUID.randomUUID().toString()
        save(context, PendingUpload(id, payload, System.currentTimeMillis()))
        return id
    }

    fun save(context: Context, p: PendingUpload) {
        // Write errors are swallowed, so the caller gets no failure signal.
        runCatching {
            File(dir(context), "${p.id}.json").writeText(json.encodeToString(p))
        }
    }

    fun all(context: Context): List<PendingUpload> =
        runCatching {
            // Unreadable or malformed files are skipped but left on disk; results are oldest
            // first.
            dir(context).listFiles { f -> f.extension == "json" }
                ?.mapNotNull { runCatching { json.decodeFromString<PendingUpload>(it.readText()) }.getOrNull() }
                ?.sortedBy { it.createdAt }
                ?: emptyList()
        }.getOrDefault(emptyList())

    fun remove(context: Context, id: String) {
        runCatching { File(dir(context), "$id.json").delete() }
    }

    /** Ažurira payload i poslednju grešku za upload sa datim id-jem. */
    fun update(context: Context, id: String, payload: CreateActivityPayload, lastError: String?) {
        // Does nothing if the file is already gone, so a removed upload is never recreated.
        val cur = all(context).firstOrNull { it.id == id } ?: return
        save(context, cur.copy(payload = payload, lastError = lastError))
    }

    /**
     * Pokušava da pošalje sve pending uploads. Vraća broj uspešnih uploada.
     * Neuspešni ostaju u redu sa zabeleženom greškom.
     */
    suspend fun flush(context: Context): Int {
        var ok = 0
        for (pending in all(context)) {
            try {
                ApiClient.repo.createActivity(pending.payload)
                // Deleted only after createActivity returns; a failed delete means a resend next
                // flush.
                remove(context, pending.id)
                ok++
            } catch (t: Throwable) {
                // A cancelled flush stops here; the entry stays queued as it was.
                if (t is CancellationException) throw t
                // The entry stays queued with the error message, and the loop continues.
                update(context, pending.id, pending.payload, t.message)
            }
        }
        return ok
    }
}

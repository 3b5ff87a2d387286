/*
 * Checks the running build against version info fetched from the backend and, when it is older,
 * shows a dialog that downloads a new APK and opens the system installer. UpdateGate fetches the
 * info once, derives an UpdateState, and on confirm calls canInstall, then download, then install,
 * in that order. If installs are not allowed, it opens the settings screen instead, and the user
 * must tap again afterwards. download suspends until a DownloadManager completion broadcast or an
 * immediate status query settles it. The dialog state, the downloading flag and the error text are
 * Compose state held inside UpdateGate.
 */
package net.dalbetra.sandzakoutdoor.feature.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import net.dalbetra.sandzakoutdoor.BuildConfig
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.AppVersionInfo

/**
 * In-app APK update: compares the running build against the backend's version
 * info, downloads the APK with [DownloadManager] (written under the
 * app-specific external files dir) and hands it to the system package
 * installer via a [FileProvider] content URI.
 */
object UpdateManager {

    /** Android versionCode of the running app. */
    fun currentBuild(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    /**
     * Downloads the APK at [apkUrl] into the app's external files dir via
     * DownloadManager and returns that file when done.
     * The updates directory is purged of older APKs first so the cache stays
     * one-file-deep.
     */
    suspend fun download(context: Context, apkUrl: String): File =
        withContext(Dispatchers.IO) {
            // listFiles returns null when the directory cannot be listed, which skips the purge.
            // Deleting a leftover update.apk means the file returned below is the one written by
            // this request.
            val dir = File(context.getExternalFilesDir(null), "updates").apply {
                mkdirs()
                listFiles()?.forEach { it.delete() }
            }
            // The returned File is built here rather than read back from DownloadManager, so it
            // must match the destination path "updates/update.apk" under getExternalFilesDir(null)
            // passed to the request.
            val target = File(dir, "update.apk")

            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The id from enqueue is the only key used to filter completion broadcasts and status
            // queries below.
            val id = dm.enqueue(
                DownloadManager.Request(apkUrl.toUri())
                    .setTitle(context.getString(net.dalbetra.sandzakoutdoor.R.string.update_available_title))
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    )
                    .setDestinationInExternalFilesDir(context, null, "updates/update.apk")
            )

            suspendCancellableCoroutine { cont ->
                val receiver = object : BroadcastReceiver() {
                    override fun onReceive(c: Context, intent: Intent) {
                        // ACTION_DOWNLOAD_COMPLETE can arrive for other downloads; the default of
                        // -1 never equals a real id.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return
                        // A broadcast for a download that is still pending, running or paused is
                        // ignored, and the coroutine keeps waiting. isFinished treats a missing
                        // record as finished, so succeeded then reports false.
                        if (!dm.isFinished(id)) return
                        // runCatching absorbs the error from unregistering twice, since the query
                        // path or cancellation may already have unregistered this receiver.
                        runCatching { context.unregisterReceiver(this) }
                        // A failed download, or one whose record is gone, ends in an error.
                        if (cont.isActive) if (dm.succeeded(id)) cont.resume(target) else cont.resumeWithException(IOException())
                    }
                }
                // The completion broadcast comes from the system download service, not this app,
                // so the receiver is registered as exported.
                ContextCompat.registerReceiver(
                    context,
                    receiver,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    ContextCompat.RECEIVER_EXPORTED
                )
                // Cancelling the caller's scope, for example when UpdateGate leaves composition,
                // unregisters the receiver and removes the queued download.
                cont.invokeOnCancellation {
                    runCatching { context.unregisterReceiver(receiver) }
                    dm.remove(id)
                }
                // Re-check once after subscribing in case the broadcast raced
                // ahead of registration.
                dm.query(DownloadManager.Query().setFilterById(id)).use { c ->
                    if (c.moveToFirst()) {
                        val status = c.getInt(
                            c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                        )
                        // The isActive checks keep this path and the receiver from both resuming
                        // the continuation. For example, if the receiver already resumed it, this
                        // branch does nothing.
                        if (status == DownloadManager.STATUS_SUCCESSFUL && cont.isActive) {
                            runCatching { context.unregisterReceiver(receiver) }
                            cont.resume(target)
                        }
                        // failed before the receiver was there to hear it
                        if (status == DownloadManager.STATUS_FAILED && cont.isActive) {
                            runCatching { context.unregisterReceiver(receiver) }
                            cont.resumeWithException(IOException())
                        }
                    }
                }
            }
        }

    /** True once the download [id] has left the pending/running states. */
    private fun DownloadManager.isFinished(id: Long): Boolean =
        query(DownloadManager.Query().setFilterById(id)).use { c ->
            if (!c.moveToFirst()) return@use true
            // Only SUCCESSFUL and FAILED count as finished. PENDING, RUNNING and PAUSED all give
            // false.
            val status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED
        }

    /** True when the download [id] has its file. */
    private fun DownloadManager.succeeded(id: Long): Boolean =
        query(DownloadManager.Query().setFilterById(id)).use { c ->
            c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
        }

    /**
     * Turns the file into a content URI through the FileProvider registered under APPLICATION_ID
     * plus ".fileprovider"; getUriForFile throws if the file lies outside the paths that provider
     * exposes. The read grant lets the installer open the URI, and NEW_TASK allows starting it
     * from a non-Activity context.
     */
    fun install(context: Context, apk: File) {
        val uri = FileProvider.getUriForFile(
            context,
            "${BuildConfig.APPLICATION_ID}.fileprovider",
            apk
        )
        context.startActivity(
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }

    /** True when this app is allowed to request package installs (API 26+ gate). */
    fun canInstall(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                context.packageManager.canRequestPackageInstalls()

    /**
     * Opens this app's "install unknown apps" screen. Nothing reports back when the user returns,
     * so startUpdate must be tapped again. canInstall returns true below API 26, so this is
     * reached only where the action exists.
     */
    fun openInstallSourceSettings(context: Context) {
        context.startActivity(
            Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                "package:${BuildConfig.APPLICATION_ID}".toUri()
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/**
 * Drop this above the main content. It checks once on startup (silently — no
 * dialog on network failure) and shows an "update available" prompt, or a
 * blocking "update required" dialog when the running build is below the
 * backend's `minBuild`.
 */
@Composable
fun UpdateGate() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var state by remember { mutableStateOf<UpdateState>(UpdateState.Idle) }
    var downloading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Runs once per entry into composition. A failed or thrown appVersion call leaves the state
    // Idle, so no dialog appears.
    LaunchedEffect(Unit) {
        val info = runCatching { ApiClient.repo.appVersion() }.getOrNull() ?: return@LaunchedEffect
        val build = UpdateManager.currentBuild(context)
        // Required is tested first. With minBuild 42 and latestBuild 45, build 40 gives Required,
        // build 43 gives Available, and build 45 or above gives Idle.
        state = when {
            build < info.minBuild -> UpdateState.Required(info)
            build < info.latestBuild -> UpdateState.Available(info)
            else -> UpdateState.Idle
        }
    }

    val info = when (val s = state) {
        is UpdateState.Available -> s.info
        is UpdateState.Required -> s.info
        // Returning here renders nothing while Idle, so info is non-null for the rest of the
        // function.
        UpdateState.Idle -> return
    }
    val required = state is UpdateState.Required

    // The permission check comes before any download, so nothing is fetched until installs are
    // allowed. Install runs only after download returns a file. Any exception ends up as text in
    // the dialog, and the finally block re-enables the buttons.
    fun startUpdate() {
        if (!UpdateManager.canInstall(context)) {
            UpdateManager.openInstallSourceSettings(context)
            return
        }
        scope.launch {
            downloading = true
            error = null
            try {
                val apk = UpdateManager.download(context, info.updateUrl)
                UpdateManager.install(context, apk)
            } catch (e: Exception) {
                // download throws IOException without a message, so its failures show the
                // update_failed string.
                error = e.message ?: context.getString(net.dalbetra.sandzakoutdoor.R.string.update_failed)
            } finally {
                downloading = false
            }
        }
    }

    // A Required dialog can never be dismissed, and no dialog can be dismissed while downloading.
    AlertDialog(
        onDismissRequest = { if (!required && !downloading) state = UpdateState.Idle },
        confirmButton = {
            TextButton(onClick = ::startUpdate, enabled = !downloading) {
                Text(stringResource(net.dalbetra.sandzakoutdoor.R.string.update_action))
            }
        },
        dismissButton = if (required) {
            // Without a dismiss button, the only way out of a Required dialog is to update.
            null
        } else {
            {
                TextButton(
                    onClick = { state = UpdateState.Idle },
                    enabled = !downloading
                ) { Text(stringResource(net.dalbetra.sandzakoutdoor.R.string.update_later)) }
            }
        },
        title = { Text(stringResource(net.dalbetra.sandzakoutdoor.R.string.update_available_title)) },
        text = {
            if (downloading) {
                // Download progress is not tracked, so the indicator is indeterminate.
                CircularProgressIndicator()
            } else {
                Text(
                    buildString {
                        append(
                            if (required) stringResource(net.dalbetra.sandzakoutdoor.R.string.update_required_msg)
                            else stringResource(
                                net.dalbetra.sandzakoutdoor.R.string.update_available_msg,
                                info.latestVersion
                            )
                        )
                        // Blank notes are skipped. Any error text follows the notes, each
                        // separated by a blank line.
                        info.notes.takeIf { it.isNotBlank() }?.let { append("\n\n").append(it) }
                        error?.let { append("\n\n").append(it) }
                    }
                )
            }
        }
    )
}

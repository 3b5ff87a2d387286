package net.dalbetra.sandzakoutdoor.stubs

import android.app.DownloadManager
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File
import java.net.URL

/**
 * Stand-in for the system DownloadManager under Robolectric, whose own shadow only records
 * requests: an enqueued download is fetched at once into its destination file, marked
 * successful (or failed) and announced with ACTION_DOWNLOAD_COMPLETE, as the system would.
 * Registered through @Config(shadows = [DownloadManagerStandIn::class]).
 */
@Implements(DownloadManager::class)
class DownloadManagerStandIn : ShadowDownloadManager() {
    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        val id = super.enqueue(request)
        val r = Shadow.extract<ShadowRequest>(request)
        val ok = runCatching {
            val target = File(r.destination.path!!).apply { parentFile?.mkdirs() }
            URL(r.uri.toString()).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
        }.isSuccess
        r.status = if (ok) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id),
        )
        return id
    }
}

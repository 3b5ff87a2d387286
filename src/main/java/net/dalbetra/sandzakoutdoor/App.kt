/*
 * Creates the process-wide Session and Settings in onCreate and exposes itself through the
 * companion instance, so other code reaches them as App.instance.session and
 * App.instance.settings. As Coil's ImageLoaderFactory, it also supplies the shared image loader
 * that Coil builds lazily on first use.
 */
package net.dalbetra.sandzakoutdoor

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import net.dalbetra.sandzakoutdoor.data.Session
import net.dalbetra.sandzakoutdoor.data.Settings
import okio.Path.Companion.toOkioPath

class App : Application(), ImageLoaderFactory {

    lateinit var session: Session
        private set

    lateinit var settings: Settings
        private set

    override fun onCreate() {
        super.onCreate()
        // Assigned before Session and Settings are built, because any read of App.instance before
        // this point throws UninitializedPropertyAccessException.
        instance = this
        session = Session(this)
        settings = Settings(this)
    }

    /**
     * Image loader with a memory cache of a quarter of the app memory and a
     * disk cache under `cacheDir/image_cache`; server cache headers are ignored.
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(0.25)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache").toOkioPath())
                    .maxSizeBytes(200L * 1024L * 1024L) // 200 MB
                    .build()
            }
            .respectCacheHeaders(false)
            .crossfade(true)
            .build()
    }

    companion object {
        lateinit var instance: App
            private set
    }
}

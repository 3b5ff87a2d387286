package net.dalbetra.sandzakoutdoor.feature.routeedit

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import com.garmin.fit.BufferEncoder
import com.garmin.fit.CourseMesg
import com.garmin.fit.DateTime
import com.garmin.fit.File as FitFile
import com.garmin.fit.FileIdMesg
import com.garmin.fit.Manufacturer
import com.garmin.fit.RecordMesg
import com.garmin.fit.Sport
import java.io.File
import java.util.Date
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient

/** A route written out as a GPX track or a FIT course, saved for the user or shared. */
object RouteExport {
    enum class Format(val label: String, @StringRes val labelRes: Int, val extension: String, val mime: String) {
        GPX("GPX", R.string.export_format_gpx, "gpx", "application/gpx+xml"),
        FIT("FIT", R.string.export_format_fit, "fit", "application/vnd.ant.fit"),
    }

    /** A route point: position, elevation, distance from the start and time (0 when unknown). */
    data class Point(val lat: Double, val lon: Double, val alt: Double?, val distM: Double, val timeMs: Long)

    /** FIT stores positions in semicircles. */
    private const val SEMICIRCLES = 2147483648.0 / 180.0

    private fun fileName(title: String, format: Format) =
        title.trim().replace(Regex("[^\\p{L}\\p{N}._-]+"), "_").ifEmpty { "route" } + "." + format.extension

    /** The file name and bytes of [points] in [format]. */
    fun export(format: Format, points: List<Point>, title: String): Pair<String, ByteArray> =
        fileName(title, format) to when (format) {
            Format.GPX -> gpx(points, title)
            Format.FIT -> fit(points, title)
        }

    private fun gpx(points: List<Point>, title: String): ByteArray = buildString {
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        append("<gpx version=\"1.1\" creator=\"Sandžak Outdoor\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
        append("<trk><name>").append(esc(title)).append("</name><trkseg>\n")
        for (p in points) {
            append("<trkpt lat=\"").append(p.lat).append("\" lon=\"").append(p.lon).append("\">")
            p.alt?.let { append("<ele>").append(it).append("</ele>") }
            append("</trkpt>\n")
        }
        append("</trkseg></trk>\n</gpx>\n")
    }.toByteArray()

    private fun fit(points: List<Point>, title: String): ByteArray {
        val enc = BufferEncoder()
        val created = DateTime(Date())
        enc.write(FileIdMesg().apply { type = FitFile.COURSE; manufacturer = Manufacturer.DEVELOPMENT; product = 0; timeCreated = created })
        enc.write(CourseMesg().apply { name = title; sport = Sport.CYCLING })
        points.forEachIndexed { i, p ->
            enc.write(RecordMesg().apply {
                // without recorded times, one second per point keeps the records in order
                timestamp = DateTime(created.timestamp + if (p.timeMs > 0) p.timeMs / 1000 else i.toLong())
                positionLat = (p.lat * SEMICIRCLES).toInt()
                positionLong = (p.lon * SEMICIRCLES).toInt()
                distance = p.distM.toFloat()
                p.alt?.let { altitude = it.toFloat() }
            })
        }
        return enc.close()
    }

    /** Writes [bytes] to the app's Downloads folder; returns where, or null when it fails. */
    fun saveToDownloads(context: Context, name: String, bytes: ByteArray): String? = runCatching {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return null
        File(dir.apply { mkdirs() }, name).apply { writeBytes(bytes) }.absolutePath
    }.getOrNull()

    /** Fetches the server's export of route [id] and hands it to the share sheet; returns an error text, or null. */
    suspend fun share(context: Context, id: String, title: String, format: Format): String? = runCatching {
        val bytes = if (format == Format.GPX) ApiClient.repo.exportRouteGpx(id) else ApiClient.repo.exportRouteFit(id)
        val file = File(File(context.cacheDir, "exports").apply { mkdirs() }, fileName(title, format)).apply { writeBytes(bytes) }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).setType(format.mime).putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        null
    }.getOrElse { context.getString(R.string.routeedit_export_failed) }
}

/*
 * Reads uploaded GPX, TCX or FIT bytes into a FileTrack and writes routes back out as GPX or FIT.
 * A file counts as FIT if its name ends in .fit or it holds ".FIT" at byte 8; any other file goes
 * to the XML parser. A file the parsers reject gives HttpError 400. Point times become seconds
 * after the first timed point, and a point with no time takes its index instead. Only five sports
 * are recognised, and any other sport gives null. GPX export writes one segment with position and
 * elevation only, and FIT export always marks the course as cycling, with records one second
 * apart.
 */
package net.dalbetra.sandzakoutdoor.stubs.backend

import com.garmin.fit.BufferEncoder
import com.garmin.fit.CourseMesg
import com.garmin.fit.DateTime
import com.garmin.fit.Decode
import com.garmin.fit.File
import com.garmin.fit.FileIdMesg
import com.garmin.fit.Manufacturer
import com.garmin.fit.MesgBroadcaster
import com.garmin.fit.RecordMesg
import com.garmin.fit.RecordMesgListener
import com.garmin.fit.SessionMesgListener
import com.garmin.fit.Sport
import org.w3c.dom.Element
import java.time.Instant
import java.util.Date
import javax.xml.parsers.DocumentBuilderFactory

/** A track read from a file: its points (seconds from [start]), and the sport and name it names. */
class FileTrack(val start: Instant, val pts: List<Pt>, val sport: String?, val title: String?)

/** GPX, TCX and FIT: read for imports, written for route exports. */
object Formats {
    fun read(data: ByteArray, filename: String): FileTrack = when {
        filename.endsWith(".fit", true) || (data.size > 12 && String(data, 8, 4, Charsets.ISO_8859_1) == ".FIT") -> fit(data)
        else -> xml(data)
    }

    private class Raw(val at: Instant?, val seg: Int, val lat: Double, val lng: Double, val ele: Double?, val hr: Int?, val cad: Int?, val pow: Int?)

    private fun track(raw: List<Raw>, sport: String?, title: String?): FileTrack {
        val start = raw.firstNotNullOfOrNull { it.at } ?: Instant.now()
        val pts = raw.mapIndexed { i, r ->
            Pt(r.at?.let { (it.toEpochMilli() - start.toEpochMilli()) / 1000.0 } ?: i.toDouble(), r.seg, r.lat, r.lng, r.ele, r.hr, r.cad, r.pow)
        }
        return FileTrack(start, pts, sport, title)
    }

    private fun sportOf(name: String?): String? = when (name?.lowercase()?.replace(' ', '_')) {
        null -> null
        "biking", "cycling", "mountain_biking", "mtb", "road_biking", "road" -> "mtb"
        "running", "run" -> "run"
        "hiking", "hike" -> "hike"
        "walking", "walk" -> "walk"
        "swimming", "swim" -> "swim"
        else -> null
    }

    private fun xml(data: ByteArray): FileTrack {
        val doc = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data.inputStream())
        } catch (e: Exception) {
            throw HttpError(400, "The file is not a GPX, TCX or FIT file.")
        }
        fun Element.all(name: String): List<Element> = getElementsByTagName("*").let { nl ->
            (0 until nl.length).map { nl.item(it) as Element }.filter { it.tagName.substringAfter(':') == name }
        }
        fun Element.first(name: String): String? = all(name).firstOrNull()?.textContent?.trim()?.takeIf { it.isNotEmpty() }
        val root = doc.documentElement
        val raw = ArrayList<Raw>()
        return when (root.tagName.substringAfter(':')) {
            "gpx" -> {
                root.all("trkseg").forEachIndexed { seg, s ->
                    s.all("trkpt").forEach { p ->
                        raw += Raw(p.first("time")?.let(Instant::parse), seg, p.getAttribute("lat").toDouble(), p.getAttribute("lon").toDouble(),
                            p.first("ele")?.toDouble(), p.first("hr")?.toInt(), p.first("cad")?.toInt(), p.first("power")?.toInt())
                    }
                }
                track(raw, sportOf(root.first("type")), root.all("trk").firstOrNull()?.first("name"))
            }
            "TrainingCenterDatabase" -> {
                val act = root.all("Activity").firstOrNull()
                root.all("Trackpoint").forEach { p ->
                    val lat = p.first("LatitudeDegrees")?.toDouble() ?: return@forEach
                    raw += Raw(p.first("Time")?.let(Instant::parse), 0, lat, p.first("LongitudeDegrees")!!.toDouble(),
                        p.first("AltitudeMeters")?.toDouble(), p.all("HeartRateBpm").firstOrNull()?.first("Value")?.toInt(),
                        p.first("Cadence")?.toInt(), p.first("Watts")?.toInt())
                }
                track(raw, sportOf(act?.getAttribute("Sport")), null)
            }
            else -> throw HttpError(400, "The file is not a GPX, TCX or FIT file.")
        }
    }

    private const val SEMI = 180.0 / 2147483648.0

    private fun fit(data: ByteArray): FileTrack {
        val raw = ArrayList<Raw>()
        var sport: String? = null
        val decode = Decode()
        val mb = MesgBroadcaster(decode)
        mb.addListener(RecordMesgListener { m ->
            val lat = m.positionLat ?: return@RecordMesgListener
            raw += Raw(m.timestamp?.date?.toInstant(), 0, lat * SEMI, m.positionLong * SEMI,
                (m.enhancedAltitude ?: m.altitude)?.toDouble(), m.heartRate?.toInt(), m.cadence?.toInt(), m.power)
        })
        mb.addListener(SessionMesgListener { m ->
            sport = when (m.sport) {
                Sport.CYCLING -> "mtb"; Sport.RUNNING -> "run"; Sport.HIKING -> "hike"; Sport.WALKING -> "walk"; Sport.SWIMMING -> "swim"; else -> null
            }
        })
        try {
            decode.read(data.inputStream(), mb, mb)
        } catch (e: Exception) {
            throw HttpError(400, "The FIT file can't be read.")
        }
        return track(raw, sport, null)
    }

    fun gpx(name: String, pts: List<Pt>): ByteArray = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        append("<gpx version=\"1.1\" creator=\"backend\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>")
        append(name.replace("&", "&amp;").replace("<", "&lt;")).append("</name><trkseg>\n")
        for (p in pts) {
            append("<trkpt lat=\"${p.lat}\" lon=\"${p.lng}\">")
            p.ele?.let { append("<ele>$it</ele>") }
            append("</trkpt>\n")
        }
        append("</trkseg></trk>\n</gpx>\n")
    }.toByteArray()

    /** A FIT course of the route, one record per point with its distance from the start. */
    fun fit(name: String, pts: List<Pt>): ByteArray {
        val enc = BufferEncoder()
        val created = DateTime(Date())
        enc.write(FileIdMesg().apply { type = File.COURSE; manufacturer = Manufacturer.DEVELOPMENT; product = 0; timeCreated = created })
        enc.write(CourseMesg().apply { this.name = name; sport = Sport.CYCLING })
        var dist = 0.0
        pts.forEachIndexed { i, p ->
            if (i > 0) dist += Geo.d(pts[i - 1], p)
            enc.write(RecordMesg().apply {
                timestamp = DateTime(created.timestamp + i)
                positionLat = (p.lat / SEMI).toInt()
                positionLong = (p.lng / SEMI).toInt()
                distance = dist.toFloat()
                p.ele?.let { altitude = it.toFloat() }
            })
        }
        return enc.close()
    }
}

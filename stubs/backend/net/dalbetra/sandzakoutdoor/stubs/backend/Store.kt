/*
 * Keeps the backend's whole state in memory in collections keyed by ids, which id() builds from a
 * prefix and one running counter. A bearer token from newToken maps to a user id; authenticate
 * resolves it and rejects banned users. Activity reads go through act and ownAct, which apply
 * canSee. Efforts come from matchOne, which asks Geo.pass for the start and end seconds of an
 * activity's pass along a line. match(Act) and match(Line) each clear the old efforts on their
 * side before matching again, and board keeps one fastest effort per athlete with that athlete's
 * effort count.
 */
package net.dalbetra.sandzakoutdoor.stubs.backend

import net.dalbetra.sandzakoutdoor.data.RouteMarker
import net.dalbetra.sandzakoutdoor.data.SurfaceSpan
import net.dalbetra.sandzakoutdoor.data.SwimLengthPayload
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit

class User(
    val id: String, var username: String, var email: String, var displayName: String,
    val salt: ByteArray, var hash: ByteArray, var role: String,
) {
    var emailVerified = false
    var code: String? = null
    var gender: String? = null
    var birthYear: Int? = null
    var bio: String? = null
    var avatarUrl: String? = null
    var bannedUntil: Instant? = null
    var bannedForever = false
    val banned: Boolean get() = bannedForever || bannedUntil?.isAfter(Instant.now()) == true
    val isModerator: Boolean get() = role in listOf("editor", "admin", "superadmin")
    val isAdmin: Boolean get() = role in listOf("admin", "superadmin")
}

class Photo(val id: String, val url: String, var isCover: Boolean)
class Comm(val id: String, val userId: String, val body: String, val at: Instant)

class Act(val id: String, val ownerId: String, var title: String, var sport: String, var startedAt: Instant) {
    var description: String? = null
    var visibility = "followers"
    var bikeId: String? = null
    var pts: List<Pt> = emptyList()
    var elapsedS = 0
    var movingS = 0
    var distanceM = 0.0
    var gainM = 0.0
    var lossM = 0.0
    var avgSpeedMs: Double? = null
    var maxSpeedMs: Double? = null
    var avgHr: Int? = null
    var maxHr: Int? = null
    var calories: Int? = null
    var poolLengthM: Double? = null
    var swimLengths: List<SwimLengthPayload>? = null
    var swimStroke: String? = null
    var placeId: String? = null
    var hrSeries: List<Pair<Int, Int>> = emptyList()
    val photos = ArrayList<Photo>()
    val kudos = LinkedHashMap<String, Instant>()
    val comments = ArrayList<Comm>()
    val tagged = LinkedHashSet<String>()
    val favoritedBy = HashSet<String>()
    val hiddenBy = HashSet<String>()
    val endsAt: Instant get() = startedAt.plusSeconds(elapsedS.toLong())

    /** Takes distance, time, climb and speeds from the track when it has one. */
    fun measure() {
        if (pts.size < 2) return
        val s = Geo.stats(pts)
        distanceM = s.distanceM
        elapsedS = s.elapsedS
        movingS = s.movingS
        gainM = s.gainM
        lossM = s.lossM
        maxSpeedMs = s.maxSpeedMs
        avgSpeedMs = if (s.movingS > 0) s.distanceM / s.movingS else null
        pts.mapNotNull { it.hr }.takeIf { it.isNotEmpty() }?.let { hr -> avgHr = hr.average().toInt(); maxHr = hr.max() }
    }
}

class BikeE(val id: String, val ownerId: String, var name: String, var type: String, var retired: Boolean = false)

/** A segment or a route: both are lines with a review status that efforts are matched on. */
class Line(val id: String, val kind: String, val ownerId: String, var name: String, var sport: String, var pts: List<Pt>) {
    var status = "private"
    var reviewNote: String? = null
    var hidden = false
    var direction = "climb"
    var difficulty: String? = null
    var surface: String? = null
    var routeKind = "tour"
    var source = "drawn"
    var isPublic = false
    var placeId: String? = null
    var surfaces: List<SurfaceSpan> = emptyList()
    var surfaceClass: String? = null
    val markers = ArrayList<RouteMarker>()
    val distanceM: Double get() = pts.zipWithNext().sumOf { (a, b) -> Geo.d(a, b) }
    val gainM: Double get() = Geo.climb(pts.map { it.ele }).first
}

class Effort(val lineId: String, val activityId: String, val userId: String, val elapsedS: Int, val startedAt: Instant, val avgHr: Int?)

class PlaceE(val id: String, val ownerId: String, var name: String, var category: String, var lat: Double, var lng: Double) {
    var description: String? = null
    var difficulty: String? = null
    var elevationM: Double? = null
    var accessInfo: String? = null
    var status = "pending"
    val photos = ArrayList<String>()
    val votes = LinkedHashMap<String, Int>()
    val verified: Boolean get() = status == "approved"
}

class Msg(val id: String, val fromId: String, val toId: String, val body: String, val at: Instant, var read: Boolean = false)

class Notif(
    val id: String, val userId: String, val type: String, val actorId: String, val at: Instant,
    val activityId: String? = null, val routeId: String? = null, var read: Boolean = false,
)

/** Everything the backend holds, in memory. Callers hold its lock. */
class Store(private val staff: Map<String, String>, var release: Release?) {
    private val random = SecureRandom()
    private var seq = 0
    fun id(prefix: String) = "$prefix${++seq}"
    fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS)

    val users = LinkedHashMap<String, User>()
    val tokens = HashMap<String, String>()
    val follows = LinkedHashSet<Pair<String, String>>() // (follower, followed)
    val mutes = HashSet<Pair<String, String>>()
    val acts = LinkedHashMap<String, Act>()
    val bikes = LinkedHashMap<String, BikeE>()
    val lines = LinkedHashMap<String, Line>()
    val efforts = ArrayList<Effort>()
    val places = LinkedHashMap<String, PlaceE>()
    val msgs = ArrayList<Msg>()
    val notifs = ArrayList<Notif>()
    val uploads = HashMap<String, Pair<String, ByteArray>>()
    /** Pro features and whether each is free for everyone. */
    val proFree = linkedMapOf(
        "create" to true, "navigation" to true, "voice" to true, "autopause" to true, "liveactivity" to true, "export" to true,
    )
    /** Up-votes that approve a pending place. */
    val votesNeeded = 3

    // ---- accounts ----

    fun hash(password: String, salt: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").run { update(salt); digest(password.toByteArray()) }

    fun newUser(email: String, username: String, displayName: String, password: String): User {
        val salt = ByteArray(16).also(random::nextBytes)
        val u = User(id("u"), username, email, displayName, salt, hash(password, salt), staff[username] ?: "user")
        users[u.id] = u
        newCode(u)
        return u
    }

    fun newCode(u: User) {
        u.code = (random.nextInt(900_000) + 100_000).toString()
        Backend.log("verification code for ${u.email}: ${u.code}")
    }

    fun newToken(u: User): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        .also { tokens[it] = u.id }

    fun authenticate(header: String?): User {
        val u = header?.removePrefix("Bearer ")?.let { tokens[it] }?.let { users[it] }
            ?: throw HttpError(401, "Sign in first.")
        if (u.banned) throw HttpError(403, "This account is banned.")
        return u
    }

    fun user(username: String): User = users.values.firstOrNull { it.username == username }
        ?: throw HttpError(404, "No such user.")

    fun follows(a: String, b: String) = (a to b) in follows

    fun can(u: User, feature: String) = u.isModerator || proFree[feature] != false

    fun requirePro(u: User, feature: String) {
        if (!can(u, feature)) throw HttpError(403, "This is a Pro feature.")
    }

    // ---- activities ----

    fun canSee(viewer: User, a: Act) = a.ownerId == viewer.id || a.visibility == "public" ||
        (a.visibility == "followers" && follows(viewer.id, a.ownerId))

    fun act(viewer: User, id: String): Act = acts[id]?.takeIf { canSee(viewer, it) }
        ?: throw HttpError(404, "No such activity.")

    fun ownAct(viewer: User, id: String): Act = act(viewer, id).also {
        if (it.ownerId != viewer.id) throw HttpError(403, "Only the owner may change this activity.")
    }

    fun notify(userId: String, type: String, actor: User, activityId: String? = null, routeId: String? = null) {
        if (userId != actor.id) notifs += Notif(id("n"), userId, type, actor.id, now(), activityId, routeId)
    }

    /** An activity of the same owner whose time overlaps [start, end]. */
    fun overlapping(ownerId: String, start: Instant, end: Instant): Act? = acts.values.firstOrNull {
        it.ownerId == ownerId && it.startedAt.isBefore(end.plusSeconds(1)) && start.isBefore(it.endsAt.plusSeconds(1))
    }

    // ---- segments and routes ----

    fun line(id: String, kind: String): Line = lines[id]?.takeIf { it.kind == kind }
        ?: throw HttpError(404, "No such $kind.")

    fun canEdit(u: User, l: Line) = l.ownerId == u.id || u.isModerator

    /** Removes [l] with its efforts. */
    fun deleteLine(l: Line) {
        lines.remove(l.id)
        efforts.removeAll { it.lineId == l.id }
    }

    fun sportFits(line: String, act: String) = line == act || (line in BIKES && act in BIKES)

    /** Matches [a] against every segment and route again. */
    fun match(a: Act) {
        efforts.removeAll { it.activityId == a.id }
        for (l in lines.values) if (!l.hidden) matchOne(l, a)
    }

    /** Matches every activity against [l] again. */
    fun match(l: Line) {
        efforts.removeAll { it.lineId == l.id }
        for (a in acts.values) matchOne(l, a)
    }

    private fun matchOne(l: Line, a: Act) {
        if (!sportFits(l.sport, a.sport)) return
        val (t0, t1) = Geo.pass(a.pts, l.pts) ?: return
        val hr = a.pts.filter { it.t in t0..t1 }.mapNotNull { it.hr }
        efforts += Effort(l.id, a.id, a.ownerId, (t1 - t0).toInt(), a.startedAt.plusSeconds(t0.toLong()), hr.takeIf { it.isNotEmpty() }?.average()?.toInt())
    }

    /** Best effort per athlete on [lineId], fastest first, with the gender and bike-type filters. */
    fun board(lineId: String, gender: String? = null, bikeType: String? = null): List<Pair<Effort, Int>> =
        efforts.filter { it.lineId == lineId }
            .filter { gender == null || users[it.userId]?.gender == gender }
            .filter { bikeType == null || bikeTypeOf(it.activityId) == bikeType }
            .groupBy { it.userId }
            .map { (_, es) -> es.minBy { it.elapsedS } to es.size }
            .sortedBy { it.first.elapsedS }

    fun bikeTypeOf(activityId: String): String? = acts[activityId]?.bikeId?.let { bikes[it]?.type }

    companion object {
        val BIKES = setOf("mtb", "road", "gravel", "ebike")
    }
}

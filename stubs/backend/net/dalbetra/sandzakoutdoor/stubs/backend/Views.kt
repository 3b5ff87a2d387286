/*
 * Turns store entities into the app's data classes for one viewer, setting flags such as isMine,
 * iKudosed and isFollowing by comparing viewer.id with owners, kudos keys and follow pairs. Tracks
 * become GeoJSON coordinates in lng, lat, ele order, split into one line per seg value for
 * activities. Streams add up distance only between points of the same seg and divide by at least
 * one second for speed. A channel is left empty unless every point has it. Segment and route
 * summaries count efforts, athletes and best times by scanning all efforts on each call.
 */
package net.dalbetra.sandzakoutdoor.stubs.backend

import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ActivityPhoto
import net.dalbetra.sandzakoutdoor.data.ActivityPlace
import net.dalbetra.sandzakoutdoor.data.ActivityStreams
import net.dalbetra.sandzakoutdoor.data.FeedItem
import net.dalbetra.sandzakoutdoor.data.ReviewRouteSummary
import net.dalbetra.sandzakoutdoor.data.ReviewSegmentSummary
import net.dalbetra.sandzakoutdoor.data.RouteDetail
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import net.dalbetra.sandzakoutdoor.data.Segment
import net.dalbetra.sandzakoutdoor.data.SegmentDetail
import net.dalbetra.sandzakoutdoor.data.SwimSummary
import net.dalbetra.sandzakoutdoor.data.TrackGeoJSON
import net.dalbetra.sandzakoutdoor.data.UserListItem
import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.data.UserSearchResult

/** The app's models built from what the store holds, as [viewer] sees them. */
class Views(private val s: Store, private val viewer: User) {
    fun geo(pts: List<Pt>, split: Boolean = false): TrackGeoJSON? {
        if (pts.isEmpty()) return null
        fun c(p: Pt) = listOfNotNull(p.lng, p.lat, p.ele)
        return if (split) TrackGeoJSON("MultiLineString", pts.groupBy { it.seg }.values.map { it.map(::c) })
        else TrackGeoJSON("LineString", listOf(pts.map(::c)))
    }

    fun search(u: User) = UserSearchResult(u.username, u.displayName, u.avatarUrl)
    fun listItem(u: User) = UserListItem(u.username, u.displayName, u.avatarUrl, s.follows(viewer.id, u.id), u.id == viewer.id)

    fun profile(u: User) = UserProfile(
        id = u.id, username = u.username, displayName = u.displayName, avatarUrl = u.avatarUrl, bio = u.bio,
        followers = s.follows.count { it.second == u.id }, following = s.follows.count { it.first == u.id },
        activities = s.acts.values.count { it.ownerId == u.id && s.canSee(viewer, it) && viewer.id !in it.hiddenBy },
        isFollowing = s.follows(viewer.id, u.id), isMe = u.id == viewer.id, isMuted = (viewer.id to u.id) in s.mutes,
        hiddenCount = s.acts.values.count { it.ownerId == u.id && viewer.id in it.hiddenBy },
        role = u.role, banned = u.banned, bannedUntil = u.bannedUntil?.toString(),
        viewerIsAdmin = viewer.isAdmin, viewerIsModerator = viewer.isModerator,
    )

    fun activity(a: Act) = Activity(a.id, a.title, a.sport, a.startedAt.toString(), a.elapsedS, a.movingS, a.distanceM, a.gainM, a.avgSpeedMs, a.maxSpeedMs)

    fun feed(a: Act): FeedItem {
        val o = s.users.getValue(a.ownerId)
        return FeedItem(
            a.id, a.title, a.sport, a.startedAt.toString(), a.elapsedS, a.movingS, a.distanceM, a.gainM, a.avgSpeedMs, a.maxSpeedMs,
            o.username, o.displayName, o.avatarUrl, a.kudos.size, viewer.id in a.kudos, a.photos.size,
            a.photos.firstOrNull { it.isCover }?.url, a.comments.size, a.ownerId == viewer.id,
        )
    }

    fun detail(a: Act): ActivityDetail {
        val o = s.users.getValue(a.ownerId)
        val bike = a.bikeId?.let { s.bikes[it] }
        return ActivityDetail(
            id = a.id, userId = o.id, username = o.username, displayName = o.displayName, isMine = o.id == viewer.id,
            title = a.title, description = a.description, sport = a.sport, visibility = a.visibility,
            bikeId = bike?.id, bikeName = bike?.name, bikeType = bike?.type, startedAt = a.startedAt.toString(),
            elapsedS = a.elapsedS, movingS = a.movingS, distanceM = a.distanceM, elevGainM = a.gainM, elevLossM = a.lossM,
            avgSpeedMs = a.avgSpeedMs, maxSpeedMs = a.maxSpeedMs, avgHr = a.avgHr, maxHr = a.maxHr, calories = a.calories,
            avgCadence = a.pts.mapNotNull { it.cad }.takeIf { it.isNotEmpty() }?.average()?.toInt(),
            avgPowerW = a.pts.mapNotNull { it.pow }.takeIf { it.isNotEmpty() }?.average()?.toInt(),
            track = geo(a.pts, split = true), photos = a.photos.map { ActivityPhoto(it.id, it.url, it.isCover) },
            streams = streams(a), swim = swim(a),
            place = a.placeId?.let { s.places[it] }?.let { ActivityPlace(it.id, it.name, it.category) },
            kudosCount = a.kudos.size, iKudosed = viewer.id in a.kudos, commentCount = a.comments.size,
            iFavorited = viewer.id in a.favoritedBy, isHidden = viewer.id in a.hiddenBy,
            taggedUsers = a.tagged.mapNotNull { s.users[it] }.map(::search),
        )
    }

    private fun streams(a: Act): ActivityStreams? {
        if (a.pts.size < 2) {
            if (a.hrSeries.isEmpty()) return null
            return ActivityStreams(hr = a.hrSeries.map { it.second }, tS = a.hrSeries.map { it.first })
        }
        var dist = 0.0
        val distM = a.pts.mapIndexed { i, p -> if (i > 0 && a.pts[i - 1].seg == p.seg) dist += Geo.d(a.pts[i - 1], p); dist }
        val speed = a.pts.mapIndexed { i, p ->
            if (i == 0) 0.0 else (distM[i] - distM[i - 1]) / (p.t - a.pts[i - 1].t).coerceAtLeast(1.0)
        }
        fun <T> all(f: (Pt) -> T?): List<T> = a.pts.map(f).takeIf { l -> l.all { it != null } }?.filterNotNull().orEmpty()
        return ActivityStreams(distM, all { it.ele }, speed, all { it.hr }, a.pts.map { it.t.toInt() }, all { it.cad }, all { it.pow })
    }

    private fun swim(a: Act): SwimSummary? {
        val laps = a.swimLengths ?: return null
        val swolf = laps.map { it.durationS + it.strokes }
        return SwimSummary(a.poolLengthM, laps.size, laps.sumOf { it.strokes }, swolf.takeIf { it.isNotEmpty() }?.average()?.toInt(), swolf, a.swimStroke)
    }

    private fun best(l: Line, userId: String?) = s.efforts.filter { it.lineId == l.id && (userId == null || it.userId == userId) }
        .minOfOrNull { it.elapsedS }

    private fun athletes(l: Line) = s.efforts.filter { it.lineId == l.id }.map { it.userId }.distinct().size
    private fun grade(l: Line) = l.distanceM.takeIf { it > 0 }?.let { (l.gainM / it) * 100 }

    fun segment(l: Line) = Segment(
        l.id, l.name, l.sport, l.difficulty, l.surface, l.direction, l.distanceM, l.gainM, grade(l),
        s.efforts.count { it.lineId == l.id }, athletes(l), best(l, null), best(l, viewer.id),
    )

    fun segmentDetail(l: Line) = SegmentDetail(
        l.id, l.name, l.sport, l.difficulty, l.surface, l.direction, l.distanceM, l.gainM, grade(l),
        l.status, l.reviewNote, l.ownerId == viewer.id, geo(l.pts),
    )

    fun reviewSegment(l: Line): ReviewSegmentSummary {
        val o = s.users.getValue(l.ownerId)
        return ReviewSegmentSummary(l.id, l.name, l.sport, l.direction, l.distanceM, l.gainM, grade(l), l.status, o.username, o.displayName, geo(l.pts))
    }

    fun route(l: Line) = RouteSummary(
        l.id, l.name, l.sport, l.distanceM, l.gainM, l.isPublic, s.efforts.count { it.lineId == l.id }, athletes(l),
        best(l, null), best(l, viewer.id), geo(l.pts), l.status, l.surfaceClass,
    )

    fun routeDetail(l: Line) = RouteDetail(
        l.id, l.name, l.sport, l.distanceM, l.gainM, l.isPublic, geo(l.pts), l.status, l.surfaceClass, l.reviewNote,
        l.ownerId == viewer.id, l.surfaces, l.markers,
    )

    fun reviewRoute(l: Line): ReviewRouteSummary {
        val o = s.users.getValue(l.ownerId)
        return ReviewRouteSummary(l.id, l.name, l.sport, l.distanceM, l.gainM, l.status, l.surfaceClass, o.username, o.displayName, geo(l.pts))
    }
}

package net.dalbetra.sandzakoutdoor.stubs.backend

import net.dalbetra.sandzakoutdoor.data.AddMarkerPayload
import net.dalbetra.sandzakoutdoor.data.CreateRoutePayload
import net.dalbetra.sandzakoutdoor.data.CreateSegmentPayload
import net.dalbetra.sandzakoutdoor.data.EffortRow
import net.dalbetra.sandzakoutdoor.data.IDResponse
import net.dalbetra.sandzakoutdoor.data.PatchGeometryPayload
import net.dalbetra.sandzakoutdoor.data.PatchSegmentPayload
import net.dalbetra.sandzakoutdoor.data.PutSurfacesPayload
import net.dalbetra.sandzakoutdoor.data.RenameRoutePayload
import net.dalbetra.sandzakoutdoor.data.ReviewPayload
import net.dalbetra.sandzakoutdoor.data.RouteMarker
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.data.RouteSegment
import net.dalbetra.sandzakoutdoor.data.RouteTrack
import net.dalbetra.sandzakoutdoor.data.RouteTrackPoint

private fun List<RoutePoint>.pts(): List<Pt> {
    if (size < 2) throw HttpError(400, "Draw at least two points.")
    return map { Pt(0.0, 0, it.lat, it.lng, it.ele) }
}

/** Who may see a segment or route: approved and not hidden, or the owner, or a moderator. */
private fun Req.visible(l: Line) = (l.status == "approved" && !l.hidden) || l.ownerId == me.id || me.isModerator

private fun Req.line(kind: String): Line = s.line(p("id"), kind).takeIf(::visible) ?: throw HttpError(404, "No such $kind.")

private fun Req.editable(kind: String): Line = line(kind).also {
    if (!s.canEdit(me, it)) throw HttpError(403, "Only the owner or a moderator may change this $kind.")
}

private fun Req.board(l: Line): Reply = Reply.ok(s.board(l.id, q("gender"), q("bike_type")).mapIndexedNotNull { i, (e, attempts) ->
    val u = s.users[e.userId] ?: return@mapIndexedNotNull null
    EffortRow(i + 1, u.username, u.displayName, u.gender, e.elapsedS, e.startedAt.toString(), e.avgHr, attempts, s.bikeTypeOf(e.activityId))
})

/** Submit: a private or rejected line goes to review. */
private fun Req.submit(kind: String): Reply {
    val l = line(kind)
    if (l.ownerId != me.id) throw HttpError(403, "Only the owner may submit this $kind.")
    if (l.status !in listOf("private", "rejected")) throw HttpError(409, "This $kind is already ${l.status}.")
    l.status = "pending"
    return ack(status = l.status)
}

/** Review by a moderator: approve, or reject with a note. */
private fun Req.review(kind: String): Reply {
    if (!me.isModerator) throw HttpError(403, "Only moderators may review.")
    val l = s.line(p("id"), kind)
    val p = body<ReviewPayload>()
    when (p.action) {
        "approve" -> { l.status = "approved"; l.reviewNote = null }
        "reject" -> { l.status = "rejected"; l.reviewNote = p.note }
        else -> throw HttpError(400, "Unknown review action.")
    }
    if (kind == "route") s.notify(l.ownerId, if (p.action == "approve") "route_approved" else "route_rejected", me, routeId = l.id)
    return ack(status = l.status)
}

private fun Req.queue(kind: String): List<Line> {
    if (!me.isModerator) throw HttpError(403, "Only moderators may review.")
    val status = q("status") ?: "pending"
    return s.lines.values.filter { it.kind == kind && (status == "all" || it.status == status) }.page(this)
}

/** Class of a route's surfaces: road when mostly paved, mtb when mostly off-road, else mixed. */
private fun surfaceClass(l: Line): String? {
    if (l.surfaces.isEmpty()) return null
    val len = HashMap<String, Double>()
    for (sp in l.surfaces) for (i in sp.fromIdx until minOf(sp.toIdx, l.pts.size - 1)) {
        len.merge(sp.surface, Geo.d(l.pts[i], l.pts[i + 1]), Double::plus)
    }
    val known = len.filterKeys { it != "unknown" && it != "water" }.values.sum().takeIf { it > 0 } ?: return null
    val paved = (len["asphalt"] ?: 0.0) + (len["cobble"] ?: 0.0)
    return when {
        paved / known >= 0.8 -> "road"
        (known - paved) / known >= 0.8 -> "mtb"
        else -> "mixed"
    }
}

fun Router.lines() {
    get("api/segments") { r ->
        Reply.ok(r.s.lines.values.filter { it.kind == "segment" && (r.q("sport") == null || it.sport == r.q("sport")) }
            .filter { (it.status == "approved" && !it.hidden) || it.ownerId == r.me.id }.map(r.v::segment))
    }
    get("api/segments/review") { r -> Reply.ok(r.queue("segment").map(r.v::reviewSegment)) }
    get("api/segments/{id}") { r -> Reply.ok(r.v.segmentDetail(r.line("segment"))) }
    post("api/segments") { r ->
        r.s.requirePro(r.me, "create")
        val p = r.body<CreateSegmentPayload>()
        if (p.name.isBlank()) throw HttpError(400, "A segment needs a name.")
        fun add(name: String, direction: String, pts: List<Pt>) = Line(r.s.id("s"), "segment", r.me.id, name, p.sport, pts).apply {
            this.direction = direction; difficulty = p.difficulty; surface = p.surface
            r.s.lines[id] = this
            r.s.match(this)
        }
        val seg = add(p.name.trim(), p.direction, p.points.pts())
        if (p.alsoReverse) {
            val back = when (p.direction) { "climb" -> "descent"; "descent" -> "climb"; else -> p.direction }
            add("${p.name.trim()} ↩", back, seg.pts.reversed())
        }
        Reply.ok(IDResponse(seg.id))
    }
    patch("api/segments/{id}") { r ->
        val l = r.editable("segment")
        val p = r.body<PatchSegmentPayload>()
        p.name?.trim()?.takeIf { it.isNotEmpty() }?.let { l.name = it }
        p.difficulty?.let { l.difficulty = it }
        p.surface?.let { l.surface = it }
        p.direction?.let { l.direction = it }
        ack()
    }
    post("api/segments/{id}/submit") { r -> r.submit("segment") }
    post("api/segments/{id}/review") { r -> r.review("segment") }
    get("api/segments/{id}/leaderboard") { r -> r.board(r.line("segment")) }

    get("api/routes") { r ->
        val scopeAll = r.q("scope") == "all" && r.me.isModerator
        Reply.ok(r.s.lines.values.filter { it.kind == "route" && (r.q("sport") == null || it.sport == r.q("sport")) }.filter {
            when {
                r.q("mine") == "1" -> it.ownerId == r.me.id
                scopeAll -> true
                else -> (it.status == "approved" && !it.hidden) || it.ownerId == r.me.id
            }
        }.map(r.v::route))
    }
    get("api/routes/review") { r -> Reply.ok(r.queue("route").map(r.v::reviewRoute)) }
    get("api/routes/{id}") { r -> Reply.ok(r.v.routeDetail(r.line("route"))) }
    post("api/routes") { r ->
        r.s.requirePro(r.me, "create")
        val p = r.body<CreateRoutePayload>()
        if (p.name.isBlank()) throw HttpError(400, "A route needs a name.")
        val l = Line(r.s.id("r"), "route", r.me.id, p.name.trim(), p.sport, p.points.pts()).apply {
            routeKind = p.kind; source = p.source; isPublic = p.isPublic; placeId = p.placeId
        }
        r.s.lines[l.id] = l
        r.s.match(l)
        Reply.ok(IDResponse(l.id))
    }
    patch("api/routes/{id}") { r ->
        val l = r.editable("route")
        l.pts = r.body<PatchGeometryPayload>().points.pts()
        l.surfaces = l.surfaces.filter { it.toIdx < l.pts.size }
        l.surfaceClass = surfaceClass(l)
        r.s.match(l)
        ack()
    }
    get("api/routes/{id}/export.gpx") { r ->
        r.s.requirePro(r.me, "export")
        val l = r.line("route")
        Reply(200, Formats.gpx(l.name, l.pts), "application/gpx+xml")
    }
    get("api/routes/{id}/export.fit") { r ->
        r.s.requirePro(r.me, "export")
        val l = r.line("route")
        Reply(200, Formats.fit(l.name, l.pts), "application/octet-stream")
    }
    get("api/routes/{id}/segments") { r ->
        val route = r.line("route")
        val rows = r.s.lines.values.filter { it.kind == "segment" && r.visible(it) }.mapNotNull { seg ->
            val (from, dFrom) = Geo.nearestVertex(seg.pts.first().lat, seg.pts.first().lng, route.pts)
            val (to, dTo) = Geo.nearestVertex(seg.pts.last().lat, seg.pts.last().lng, route.pts)
            if (dFrom > 60 || dTo > 60 || from == to || seg.pts.any { Geo.toLine(it.lat, it.lng, route.pts) > 60 }) return@mapNotNull null
            val v = r.v.segment(seg)
            RouteSegment(seg.id, seg.name, seg.direction, v.distanceM, v.elevGainM, v.avgGrade, from, to, from > to, v.myBestS)
        }
        Reply.ok(rows)
    }
    get("api/routes/{id}/leaderboard") { r -> r.board(r.line("route")) }
    get("api/routes/{id}/markers") { r -> Reply.ok(r.line("route").markers) }
    post("api/routes/{id}/markers") { r ->
        val l = r.editable("route")
        val p = r.body<AddMarkerPayload>()
        val m = RouteMarker(r.s.id("k"), p.kind, p.lat, p.lng, p.note)
        l.markers += m
        Reply.ok(IDResponse(m.id))
    }
    delete("api/routes/{id}/markers/{mid}") { r ->
        if (!r.editable("route").markers.removeAll { it.id == r.p("mid") }) throw HttpError(404, "No such marker.")
        ack()
    }
    get("api/routes/{id}/surfaces") { r -> Reply.ok(r.line("route").surfaces) }
    put("api/routes/{id}/surfaces") { r ->
        val l = r.editable("route")
        val spans = r.body<PutSurfacesPayload>().spans
        if (spans.any { it.fromIdx < 0 || it.toIdx >= l.pts.size || it.fromIdx >= it.toIdx }) throw HttpError(400, "A span lies outside the route.")
        l.surfaces = spans.sortedBy { it.fromIdx }
        l.surfaceClass = surfaceClass(l)
        Reply.ok(net.dalbetra.sandzakoutdoor.data.Ack(ok = true, surfaceClass = l.surfaceClass))
    }
    post("api/routes/{id}/rename") { r ->
        val name = r.body<RenameRoutePayload>().name.trim().ifEmpty { throw HttpError(400, "A route needs a name.") }
        r.editable("route").name = name
        ack()
    }
    post("api/routes/{id}/submit") { r -> r.submit("route") }
    post("api/routes/{id}/hide") { r -> r.editable("route").hidden = true; ack() }
    post("api/segments/{id}/hide") { r -> r.editable("segment").hidden = true; ack() }
    delete("api/routes/{id}") { r -> r.s.deleteLine(r.editable("route")); ack() }
    delete("api/segments/{id}") { r -> r.s.deleteLine(r.editable("segment")); ack() }
    post("api/routes/{id}/revert") { r ->
        val l = r.editable("route")
        if (l.status != "approved") throw HttpError(409, "Only an approved route goes back to review.")
        l.status = "pending"
        ack(status = l.status)
    }
    get("api/routes/{id}/track") { r ->
        val pts = r.line("route").pts
        var along = 0.0
        Reply.ok(RouteTrack(pts.mapIndexed { i, p ->
            if (i > 0) along += Geo.haversineM(pts[i - 1].lat, pts[i - 1].lng, p.lat, p.lng)
            RouteTrackPoint(p.lat, p.lng, p.ele, along, null)
        }))
    }
    post("api/routes/{id}/review") { r -> r.review("route") }
}

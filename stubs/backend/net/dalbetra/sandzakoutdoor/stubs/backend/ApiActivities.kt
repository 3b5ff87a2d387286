package net.dalbetra.sandzakoutdoor.stubs.backend

import net.dalbetra.sandzakoutdoor.data.ActivityAchievement
import net.dalbetra.sandzakoutdoor.data.ActivityAchievements
import net.dalbetra.sandzakoutdoor.data.ActivityMapItem
import net.dalbetra.sandzakoutdoor.data.Bike
import net.dalbetra.sandzakoutdoor.data.BodyPayload
import net.dalbetra.sandzakoutdoor.data.Comment
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.CreateBikePayload
import net.dalbetra.sandzakoutdoor.data.FavoriteResult
import net.dalbetra.sandzakoutdoor.data.IDResponse
import net.dalbetra.sandzakoutdoor.data.ImportCandidate
import net.dalbetra.sandzakoutdoor.data.ImportDuplicateResponse
import net.dalbetra.sandzakoutdoor.data.ImportResult
import net.dalbetra.sandzakoutdoor.data.KudosResult
import net.dalbetra.sandzakoutdoor.data.SaveAsRoutePayload
import net.dalbetra.sandzakoutdoor.data.UpdateActivityPayload
import net.dalbetra.sandzakoutdoor.data.UpdateBikePayload
import net.dalbetra.sandzakoutdoor.data.UrlPayload
import net.dalbetra.sandzakoutdoor.data.UsernamePayload
import java.time.Instant
import kotlin.math.abs

/** Adds [a] as new, merges it into [targetId], or answers 409 with the activity it overlaps. */
private fun Req.save(a: Act, mode: String?, targetId: String?): Reply {
    if (mode == "merge") {
        val t = s.ownAct(me, targetId ?: throw HttpError(400, "Nothing to merge into."))
        val offset = a.startedAt.epochSecond - t.startedAt.epochSecond
        if (t.pts.isEmpty()) t.pts = a.pts.map { it.copy(t = it.t + offset) }
        else if (a.pts.isNotEmpty()) t.pts = t.pts.map { p ->
            val q = a.pts.minBy { abs(it.t + offset - p.t) }.takeIf { abs(it.t + offset - p.t) <= 5 } ?: return@map p
            p.copy(hr = p.hr ?: q.hr, cad = p.cad ?: q.cad, pow = p.pow ?: q.pow)
        }
        if (t.hrSeries.isEmpty()) t.hrSeries = a.hrSeries.map { (sec, bpm) -> (sec + offset).toInt() to bpm }
        t.measure()
        if (t.avgHr == null) t.avgHr = a.avgHr
        if (t.maxHr == null) t.maxHr = a.maxHr
        if (t.calories == null) t.calories = a.calories
        s.match(t)
        return Reply.ok(ImportResult(t.id, merged = true))
    }
    if (mode.isNullOrEmpty()) s.overlapping(me.id, a.startedAt, a.endsAt)?.let { d ->
        val c = ImportCandidate(d.id, d.title, d.startedAt.toString(), d.elapsedS, d.distanceM, d.avgHr != null || d.pts.any { it.hr != null },
            d.pts.any { it.cad != null }, d.pts.any { it.pow != null })
        return Reply.ok(ImportDuplicateResponse(true, c), 409)
    }
    s.acts[a.id] = a
    s.match(a)
    return Reply.ok(ImportResult(a.id))
}

fun Router.activities() {
    get("api/activities") { r ->
        Reply.ok(r.s.acts.values.filter { it.ownerId == r.me.id }.sortedByDescending { it.startedAt }.page(r).map(r.v::activity))
    }
    get("api/feed") { r ->
        val everyone = r.q("scope") == "everyone"
        val items = r.s.acts.values.filter { a ->
            r.s.canSee(r.me, a) && r.me.id !in a.hiddenBy && (r.me.id to a.ownerId) !in r.s.mutes &&
                (if (everyone) a.visibility == "public" else a.ownerId == r.me.id || r.s.follows(r.me.id, a.ownerId))
        }.sortedByDescending { it.startedAt }.take(100)
        Reply.ok(items.map(r.v::feed))
    }
    get("api/activities/map") { r ->
        Reply.ok(r.s.acts.values.filter { it.ownerId == r.me.id && (r.q("sport") == null || it.sport == r.q("sport")) }
            .map { ActivityMapItem(it.id, it.sport, r.v.geo(it.pts)) })
    }
    get("api/activities/{id}") { r -> Reply.ok(r.v.detail(r.s.act(r.me, r.p("id")))) }
    get("api/activities/{id}/achievements") { r ->
        val a = r.s.act(r.me, r.p("id"))
        fun achievement(e: Effort): ActivityAchievement? {
            val l = r.s.lines[e.lineId] ?: return null
            val bests = r.s.board(l.id).map { it.first }
            val mine = bests.first { it.userId == e.userId }
            val rank = 1 + bests.count { it.userId != e.userId && it.elapsedS < e.elapsedS }
            return ActivityAchievement(l.id, l.name, l.direction.takeIf { l.kind == "segment" }, e.elapsedS, rank, bests.size, mine === e, rank == 1)
        }
        val es = r.s.efforts.filter { it.activityId == a.id }
        Reply.ok(ActivityAchievements(
            es.filter { r.s.lines[it.lineId]?.kind == "segment" }.mapNotNull(::achievement),
            es.filter { r.s.lines[it.lineId]?.kind == "route" }.mapNotNull(::achievement),
        ))
    }
    post("api/activities") { r ->
        val p = r.body<CreateActivityPayload>()
        val a = Act(r.s.id("a"), r.me.id, p.title.ifBlank { "Activity" }, p.sport, Instant.parse(p.startedAt)).apply {
            visibility = p.visibility
            bikeId = p.bikeId?.takeIf { r.s.bikes[it]?.ownerId == r.me.id }
            pts = p.points.map { Pt(it.t.toDouble(), it.seg, it.lat, it.lng, it.ele, it.hr, it.cad, it.pow) }
            elapsedS = p.elapsedS; movingS = p.movingS; distanceM = p.distanceM; gainM = p.elevGainM; lossM = p.elevLossM
            avgSpeedMs = p.avgSpeedMs; maxSpeedMs = p.maxSpeedMs; avgHr = p.avgHr; maxHr = p.maxHr; calories = p.calories
            poolLengthM = p.poolLengthM; swimLengths = p.swimLengths; swimStroke = p.swimStroke; placeId = p.placeId
            hrSeries = p.hrSeries.orEmpty().map { it.t to it.bpm }
            // the app's own figures stand (its track stores no point for each segment's anchor fix)
            if (p.elapsedS == 0 && p.distanceM == 0.0) measure()
        }
        r.save(a, p.mode, p.targetId)
    }
    post("api/activities/import") { r ->
        val parts = r.multipart()
        val file = parts["file"] ?: throw HttpError(400, "No file was sent.")
        val track = Formats.read(file.data, file.filename.orEmpty())
        if (track.pts.size < 2) throw HttpError(400, "The file holds no track.")
        val a = Act(r.s.id("a"), r.me.id, parts["title"]?.text ?: track.title ?: "Imported activity",
            parts["sport"]?.text ?: track.sport ?: "mtb", track.start).apply {
            visibility = parts["visibility"]?.text ?: "followers"
            bikeId = parts["bike_id"]?.text?.takeIf { r.s.bikes[it]?.ownerId == r.me.id }
            pts = track.pts
            measure()
        }
        r.save(a, parts["mode"]?.text, parts["target_id"]?.text)
    }
    patch("api/activities/{id}") { r ->
        val a = r.s.ownAct(r.me, r.p("id"))
        val p = r.body<UpdateActivityPayload>()
        p.title?.trim()?.takeIf { it.isNotEmpty() }?.let { a.title = it }
        p.description?.let { a.description = it.trim().ifEmpty { null } }
        p.sport?.let { a.sport = it }
        p.visibility?.let { a.visibility = it }
        p.bikeId?.takeIf { r.s.bikes[it]?.ownerId == r.me.id }?.let { a.bikeId = it }
        if (p.clearBike == true) a.bikeId = null
        if (p.sport != null) r.s.match(a)
        ack()
    }
    delete("api/activities/{id}") { r ->
        val a = r.s.act(r.me, r.p("id"))
        if (a.ownerId != r.me.id && !r.me.isModerator) throw HttpError(403, "Only the owner may delete this activity.")
        r.s.acts.remove(a.id)
        r.s.efforts.removeAll { it.activityId == a.id }
        r.s.notifs.removeAll { it.activityId == a.id }
        ack()
    }
    get("api/activities/{id}/comments") { r ->
        Reply.ok(r.s.act(r.me, r.p("id")).comments.mapNotNull { c ->
            r.s.users[c.userId]?.let { Comment(c.id, c.body, c.at.toString(), it.username, it.displayName) }
        })
    }
    post("api/activities/{id}/comments") { r ->
        val a = r.s.act(r.me, r.p("id"))
        val body = r.body<BodyPayload>().body.trim().ifEmpty { throw HttpError(400, "A comment can't be empty.") }
        val c = Comm(r.s.id("c"), r.me.id, body, r.s.now())
        a.comments += c
        r.s.notify(a.ownerId, "comment", r.me, a.id)
        Reply.ok(IDResponse(c.id))
    }
    delete("api/comments/{id}") { r ->
        val a = r.s.acts.values.firstOrNull { a -> a.comments.any { it.id == r.p("id") } } ?: throw HttpError(404, "No such comment.")
        val c = a.comments.first { it.id == r.p("id") }
        if (c.userId != r.me.id && a.ownerId != r.me.id) throw HttpError(403, "Only its author may delete this comment.")
        a.comments.remove(c)
        ack()
    }
    post("api/activities/{id}/tags") { r ->
        val a = r.s.ownAct(r.me, r.p("id"))
        val u = r.s.user(r.body<UsernamePayload>().username)
        if (a.tagged.add(u.id)) r.s.notify(u.id, "tag", r.me, a.id)
        ack()
    }
    delete("api/activities/{id}/tags/{username}") { r ->
        r.s.ownAct(r.me, r.p("id")).tagged.remove(r.s.user(r.p("username")).id)
        ack()
    }
    post("api/activities/{id}/photos") { r ->
        val a = r.s.ownAct(r.me, r.p("id"))
        val photo = Photo(r.s.id("p"), r.body<UrlPayload>().url, a.photos.none { it.isCover })
        a.photos += photo
        Reply.ok(IDResponse(photo.id))
    }
    delete("api/activities/{id}/photos/{photoID}") { r ->
        val a = r.s.ownAct(r.me, r.p("id"))
        val photo = a.photos.firstOrNull { it.id == r.p("photoID") } ?: throw HttpError(404, "No such photo.")
        a.photos.remove(photo)
        if (photo.isCover) a.photos.firstOrNull()?.isCover = true
        ack()
    }
    post("api/activities/{id}/photos/{photoID}/cover") { r ->
        val a = r.s.ownAct(r.me, r.p("id"))
        if (a.photos.none { it.id == r.p("photoID") }) throw HttpError(404, "No such photo.")
        a.photos.forEach { it.isCover = it.id == r.p("photoID") }
        ack()
    }
    post("api/activities/{id}/kudos") { r ->
        val a = r.s.act(r.me, r.p("id"))
        val on = a.kudos.remove(r.me.id) == null
        if (on) {
            a.kudos[r.me.id] = r.s.now()
            r.s.notify(a.ownerId, "kudos", r.me, a.id)
        }
        Reply.ok(KudosResult(on, a.kudos.size))
    }
    post("api/activities/{id}/favorite") { r ->
        val a = r.s.act(r.me, r.p("id"))
        val on = !a.favoritedBy.remove(r.me.id)
        if (on) a.favoritedBy += r.me.id
        Reply.ok(FavoriteResult(on))
    }
    get("api/favorites") { r ->
        Reply.ok(r.s.acts.values.filter { r.me.id in it.favoritedBy && r.s.canSee(r.me, it) }.sortedByDescending { it.startedAt }.map(r.v::activity))
    }
    post("api/activities/{id}/hide") { r -> r.s.act(r.me, r.p("id")).hiddenBy += r.me.id; ack() }
    delete("api/activities/{id}/hide") { r -> r.s.act(r.me, r.p("id")).hiddenBy -= r.me.id; ack() }
    post("api/activities/{id}/save-as-route") { r ->
        val a = r.s.ownAct(r.me, r.p("id"))
        if (a.pts.size < 2) throw HttpError(400, "This activity has no track.")
        val p = r.body<SaveAsRoutePayload>()
        val l = Line(r.s.id("r"), "route", r.me.id, p.name.ifBlank { a.title }, a.sport, a.pts.map { it.copy(t = 0.0, seg = 0, hr = null, cad = null, pow = null) })
        l.source = "activity"
        if (p.submit) l.status = "pending"
        r.s.lines[l.id] = l
        r.s.match(l)
        Reply.ok(IDResponse(l.id))
    }
    get("api/bikes") { r -> Reply.ok(r.s.bikes.values.filter { it.ownerId == r.me.id }.map { Bike(it.id, it.name, it.type, it.retired) }) }
    post("api/bikes") { r ->
        val p = r.body<CreateBikePayload>()
        if (p.name.isBlank()) throw HttpError(400, "A bike needs a name.")
        val b = BikeE(r.s.id("b"), r.me.id, p.name.trim(), p.type)
        r.s.bikes[b.id] = b
        Reply.ok(IDResponse(b.id))
    }
    fun Req.bike(): BikeE = s.bikes[p("id")]?.takeIf { it.ownerId == me.id } ?: throw HttpError(404, "No such bike.")
    patch("api/bikes/{id}") { r ->
        val b = r.bike()
        val p = r.body<UpdateBikePayload>()
        p.name?.trim()?.takeIf { it.isNotEmpty() }?.let { b.name = it }
        p.type?.let { b.type = it }
        p.retired?.let { b.retired = it }
        ack()
    }
    delete("api/bikes/{id}") { r ->
        val b = r.bike()
        r.s.bikes.remove(b.id)
        r.s.acts.values.filter { it.bikeId == b.id }.forEach { it.bikeId = null }
        ack()
    }
}

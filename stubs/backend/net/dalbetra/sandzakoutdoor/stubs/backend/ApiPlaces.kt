/*
 * Registers the place endpoints on a Router, all working on the store's places map: a list
 * filtered by category, by a bbox read as minLng,minLat,maxLng,maxLat and by limit (1000 by
 * default), a pending list, a detail with approach routes, creation, deletion, photo URLs, votes
 * and moderator review. A vote sets the status to approved once up-votes reach votesNeeded.
 * Creation checks only that the name is not blank.
 */
package net.dalbetra.sandzakoutdoor.stubs.backend

import net.dalbetra.sandzakoutdoor.data.ApproachRouteSummary
import net.dalbetra.sandzakoutdoor.data.ConfirmResult
import net.dalbetra.sandzakoutdoor.data.CreatePlacePayload
import net.dalbetra.sandzakoutdoor.data.IDResponse
import net.dalbetra.sandzakoutdoor.data.PendingPlace
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.PlaceDetail
import net.dalbetra.sandzakoutdoor.data.ReviewPayload
import net.dalbetra.sandzakoutdoor.data.UrlPayload
import net.dalbetra.sandzakoutdoor.data.VotePayload

private fun Req.place(): PlaceE = s.places[p("id")]?.takeIf { it.verified || it.ownerId == me.id || it.status == "pending" }
    ?: throw HttpError(404, "No such place.")

private fun Req.pending(pl: PlaceE) = PendingPlace(
    pl.id, pl.name, pl.category, pl.difficulty, pl.elevationM, pl.lat, pl.lng, pl.votes.values.count { it > 0 },
    pl.votes.values.count { it < 0 }, s.votesNeeded, pl.status, pl.votes[me.id] ?: 0,
)

fun Router.places() {
    get("api/places") { r ->
        val box = r.q("bbox")?.split(',')?.map { it.toDouble() }
        val rows = r.s.places.values.filter { it.verified || (it.ownerId == r.me.id && it.status == "pending") }
            .filter { r.q("category") == null || it.category == r.q("category") }
            .filter { box == null || (it.lng in box[0]..box[2] && it.lat in box[1]..box[3]) }
            .take(r.q("limit")?.toInt() ?: 1000)
            .map { Place(it.id, it.name, it.category, it.difficulty, it.elevationM, it.verified, it.lat, it.lng, it.description, it.accessInfo, it.photos.firstOrNull()) }
        Reply.ok(rows)
    }
    get("api/places/pending") { r ->
        val status = r.q("status") ?: "pending"
        Reply.ok(r.s.places.values.filter { status == "all" || it.status == status }.page(r).map { r.pending(it) })
    }
    get("api/places/{id}") { r ->
        val pl = r.place()
        val approach = r.s.lines.values.filter { it.kind == "route" && it.placeId == pl.id && ((it.status == "approved" && !it.hidden) || it.ownerId == r.me.id) }
            .map { ApproachRouteSummary(it.id, it.name, it.sport, it.distanceM, it.gainM, r.v.geo(it.pts)) }
        Reply.ok(PlaceDetail(
            pl.id, pl.name, pl.category, pl.description, pl.difficulty, pl.elevationM, pl.accessInfo, null, pl.verified,
            pl.lat, pl.lng, photos = pl.photos.toList(), approachRoutes = approach,
        ))
    }
    post("api/places") { r ->
        val p = r.body<CreatePlacePayload>()
        if (p.name.isBlank()) throw HttpError(400, "A place needs a name.")
        val pl = PlaceE(r.s.id("pl"), r.me.id, p.name.trim(), p.category, p.lat, p.lng).apply {
            description = p.description; difficulty = p.difficulty; elevationM = p.elevationM; accessInfo = p.accessInfo
        }
        r.s.places[pl.id] = pl
        Reply.ok(IDResponse(pl.id))
    }
    delete("api/places/{id}") { r ->
        val pl = r.place()
        if (pl.ownerId != r.me.id && !r.me.isModerator) throw HttpError(403, "Only its author or a moderator may delete this place.")
        r.s.places.remove(pl.id)
        ack()
    }
    post("api/places/{id}/photos") { r ->
        val pl = r.place()
        pl.photos += r.body<UrlPayload>().url
        Reply.ok(IDResponse("${pl.id}-${pl.photos.size}"))
    }
    post("api/places/{id}/confirm") { r ->
        val pl = r.place()
        if (pl.status != "pending") throw HttpError(409, "This place is no longer waiting for votes.")
        pl.votes[r.me.id] = if (r.body<VotePayload>().vote == "down") -1 else 1
        val up = pl.votes.values.count { it > 0 }
        if (up >= r.s.votesNeeded) pl.status = "approved"
        Reply.ok(ConfirmResult(up, pl.votes.values.count { it < 0 }, r.s.votesNeeded, pl.verified))
    }
    post("api/places/{id}/review") { r ->
        if (!r.me.isModerator) throw HttpError(403, "Only moderators may review.")
        val pl = r.s.places[r.p("id")] ?: throw HttpError(404, "No such place.")
        pl.status = when (r.body<ReviewPayload>().action) {
            "approve" -> "approved"
            "reject" -> "rejected"
            else -> throw HttpError(400, "Unknown review action.")
        }
        ack(status = pl.status)
    }
}

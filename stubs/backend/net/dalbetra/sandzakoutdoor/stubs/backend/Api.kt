/*
 * Builds the backend replacement's route table. Router collects each method, path pattern, auth
 * flag and handler into one list, and Api.routes fills it from the account, social, admin,
 * activities, lines and places groups in that order. The handlers read and change the shared
 * in-memory Backend.store through Req.s. Each handler either answers with a Reply or throws
 * HttpError with a status and a message.
 */
package net.dalbetra.sandzakoutdoor.stubs.backend

import net.dalbetra.sandzakoutdoor.data.Ack
import net.dalbetra.sandzakoutdoor.data.AdminUser
import net.dalbetra.sandzakoutdoor.data.AppVersionInfo
import net.dalbetra.sandzakoutdoor.data.AuthResponse
import net.dalbetra.sandzakoutdoor.data.BanPayload
import net.dalbetra.sandzakoutdoor.data.BodyPayload
import net.dalbetra.sandzakoutdoor.data.Conversation
import net.dalbetra.sandzakoutdoor.data.KudosReceivedItem
import net.dalbetra.sandzakoutdoor.data.LeaderRow
import net.dalbetra.sandzakoutdoor.data.LoginPayload
import net.dalbetra.sandzakoutdoor.data.Me
import net.dalbetra.sandzakoutdoor.data.Message
import net.dalbetra.sandzakoutdoor.data.MyStats
import net.dalbetra.sandzakoutdoor.data.NotificationFeed
import net.dalbetra.sandzakoutdoor.data.NotificationItem
import net.dalbetra.sandzakoutdoor.data.ProFlagPayload
import net.dalbetra.sandzakoutdoor.data.ProFlagsResponse
import net.dalbetra.sandzakoutdoor.data.RegisterPayload
import net.dalbetra.sandzakoutdoor.data.RematchResponse
import net.dalbetra.sandzakoutdoor.data.RolePayload
import net.dalbetra.sandzakoutdoor.data.UnreadCount
import net.dalbetra.sandzakoutdoor.data.UpdateMePayload
import net.dalbetra.sandzakoutdoor.data.UploadResponse
import net.dalbetra.sandzakoutdoor.data.UserBrief
import net.dalbetra.sandzakoutdoor.data.VerifyCodePayload
import net.dalbetra.sandzakoutdoor.data.VerifyResult
import java.time.ZoneOffset

class Router {
    val list = ArrayList<Route>()
    fun get(p: String, auth: Boolean = true, h: (Req) -> Reply) { list += Route("GET", p, auth, h) }
    fun post(p: String, auth: Boolean = true, h: (Req) -> Reply) { list += Route("POST", p, auth, h) }
    fun patch(p: String, h: (Req) -> Reply) { list += Route("PATCH", p, true, h) }
    fun put(p: String, h: (Req) -> Reply) { list += Route("PUT", p, true, h) }
    fun delete(p: String, h: (Req) -> Reply) { list += Route("DELETE", p, true, h) }
}

val Req.s: Store get() = Backend.store
val Req.v: Views get() = Views(Backend.store, me)
fun ack(status: String? = null, following: Boolean? = null) = Reply.ok(Ack(ok = true, status = status, following = following))
fun Req.limit() = q("limit")?.toInt() ?: 30
fun Req.offset() = q("offset")?.toInt() ?: 0
fun <T> List<T>.page(r: Req) = drop(r.offset()).take(r.limit())

/** The app's API, under api/. */
object Api {
    fun routes(): List<Route> = Router().apply { account(); social(); admin(); activities(); lines(); places() }.list

    private fun Router.account() {
        post("api/auth/register", auth = false) { r ->
            val p = r.body<RegisterPayload>()
            val email = p.email.trim().lowercase()
            val username = p.username.trim()
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw HttpError(400, "Enter a valid email address.")
            if (!Regex("[A-Za-z0-9._-]{3,30}").matches(username)) throw HttpError(400, "A username has 3 to 30 letters, digits, dots, dashes or underscores.")
            if (p.password.length < 6) throw HttpError(400, "The password needs at least 6 characters.")
            if (r.s.users.values.any { it.email == email }) throw HttpError(409, "That email is already registered.")
            if (r.s.users.values.any { it.username.equals(username, true) }) throw HttpError(409, "That username is taken.")
            val u = r.s.newUser(email, username, p.displayName.trim().ifEmpty { username }, p.password)
            Reply.ok(AuthResponse(r.s.newToken(u), UserBrief(u.id, u.username, u.displayName)))
        }
        post("api/auth/login", auth = false) { r ->
            val p = r.body<LoginPayload>()
            val key = p.email.trim().lowercase()
            val u = r.s.users.values.firstOrNull { it.email == key || it.username.lowercase() == key }
                ?.takeIf { it.hash.contentEquals(r.s.hash(p.password, it.salt)) }
                ?: throw HttpError(401, "Wrong email or password.")
            if (u.banned) throw HttpError(403, "This account is banned.")
            Reply.ok(AuthResponse(r.s.newToken(u), UserBrief(u.id, u.username, u.displayName)))
        }
        post("api/auth/verify") { r ->
            val code = r.body<VerifyCodePayload>().code.trim()
            if (r.me.code == null || code != r.me.code) throw HttpError(400, "That code is not right.")
            r.me.emailVerified = true
            r.me.code = null
            Reply.ok(VerifyResult(verified = true))
        }
        post("api/auth/resend") { r -> r.s.newCode(r.me); Reply.ok(VerifyResult(sent = true)) }
        get("api/app/version", auth = false) { r ->
            val rel = r.s.release
            Reply.ok(
                if (rel == null) AppVersionInfo()
                else AppVersionInfo("android", rel.version, rel.build, rel.minBuild, rel.file?.let { "${r.base}/files/release/${it.name}" }.orEmpty(), rel.notes),
            )
        }
        get("files/{name}", auth = false) { r ->
            val (type, data) = r.s.uploads[r.p("name")] ?: throw HttpError(404, "No such file.")
            Reply(200, data, type)
        }
        get("files/release/{name}", auth = false) { r ->
            val f = r.s.release?.file?.takeIf { it.name == r.p("name") && it.isFile } ?: throw HttpError(404, "No such file.")
            Reply(200, f.readBytes(), "application/vnd.android.package-archive")
        }
        post("api/uploads") { r ->
            val part = r.multipart()["file"] ?: throw HttpError(400, "No file was sent.")
            val name = r.s.id("f") + "." + (part.filename?.substringAfterLast('.', "bin") ?: "bin")
            r.s.uploads[name] = (part.type ?: "application/octet-stream") to part.data
            Reply.ok(UploadResponse("${r.base}/files/$name"))
        }
        get("api/me") { r ->
            val u = r.me
            Reply.ok(Me(u.id, u.username, u.displayName, u.email, u.emailVerified, u.role, u.gender, u.avatarUrl, r.s.proFree.keys.associateWith { r.s.can(u, it) }, u.birthYear))
        }
        patch("api/me") { r ->
            val p = r.body<UpdateMePayload>()
            p.displayName?.trim()?.takeIf { it.isNotEmpty() }?.let { r.me.displayName = it }
            p.bio?.let { r.me.bio = it.trim().ifEmpty { null } }
            p.avatarUrl?.let { r.me.avatarUrl = it.ifEmpty { null } }
            p.gender?.let { r.me.gender = it.ifEmpty { null } }
            p.birthYear?.let { r.me.birthYear = it }
            ack()
        }
        delete("api/me") { r ->
            val id = r.me.id
            r.s.users.remove(id)
            r.s.tokens.values.removeAll { it == id }
            r.s.follows.removeAll { it.first == id || it.second == id }
            r.s.acts.values.removeAll { it.ownerId == id }
            r.s.efforts.removeAll { it.userId == id }
            r.s.bikes.values.removeAll { it.ownerId == id }
            r.s.msgs.removeAll { it.fromId == id || it.toId == id }
            r.s.notifs.removeAll { it.userId == id || it.actorId == id }
            ack()
        }
        get("api/me/stats") { r ->
            val year = r.q("year")?.toInt() ?: java.time.LocalDate.now(ZoneOffset.UTC).year
            val monthly = IntArray(12)
            val weekday = IntArray(7)
            r.s.acts.values.filter { it.ownerId == r.me.id }.forEach { a ->
                val d = a.startedAt.atZone(ZoneOffset.UTC)
                if (d.year != year) return@forEach
                val min = (if (a.movingS > 0) a.movingS else a.elapsedS) / 60
                monthly[d.monthValue - 1] += min
                weekday[d.dayOfWeek.value - 1] += min
            }
            Reply.ok(MyStats(year, monthly.toList(), weekday.toList()))
        }
    }

    private fun Router.social() {
        get("api/me/kudos-received") { r ->
            val items = r.s.acts.values.filter { it.ownerId == r.me.id }.flatMap { a ->
                a.kudos.mapNotNull { (uid, at) -> r.s.users[uid]?.let { Triple(it, a, at) } }
            }.sortedByDescending { it.third }.map { (u, a, at) ->
                KudosReceivedItem(u.username, u.displayName, u.avatarUrl, r.s.follows(r.me.id, u.id), a.id, a.title, a.sport, at.toString())
            }
            Reply.ok(items)
        }
        get("api/users") { r ->
            val q = r.q("q")?.lowercase().orEmpty()
            Reply.ok(r.s.users.values.filter { q.isNotEmpty() && (q in it.username.lowercase() || q in it.displayName.lowercase()) }.take(30).map(r.v::search))
        }
        get("api/users/{username}") { r -> Reply.ok(r.v.profile(r.s.user(r.p("username")))) }
        get("api/users/{username}/activities") { r ->
            val u = r.s.user(r.p("username"))
            Reply.ok(r.s.acts.values.filter { it.ownerId == u.id && r.s.canSee(r.me, it) && r.me.id !in it.hiddenBy }
                .sortedByDescending { it.startedAt }.page(r).map(r.v::activity))
        }
        post("api/users/{username}/follow") { r ->
            val u = r.s.user(r.p("username"))
            if (u.id == r.me.id) throw HttpError(400, "You can't follow yourself.")
            if (r.s.follows.add(r.me.id to u.id)) r.s.notify(u.id, "follow", r.me)
            ack(following = true)
        }
        delete("api/users/{username}/follow") { r ->
            r.s.follows.remove(r.me.id to r.s.user(r.p("username")).id)
            ack(following = false)
        }
        get("api/users/{username}/followers") { r ->
            val u = r.s.user(r.p("username"))
            Reply.ok(r.s.follows.filter { it.second == u.id }.mapNotNull { r.s.users[it.first] }.map(r.v::listItem))
        }
        get("api/users/{username}/following") { r ->
            val u = r.s.user(r.p("username"))
            Reply.ok(r.s.follows.filter { it.first == u.id }.mapNotNull { r.s.users[it.second] }.map(r.v::listItem))
        }
        post("api/users/{username}/mute") { r -> r.s.mutes += r.me.id to r.s.user(r.p("username")).id; ack() }
        delete("api/users/{username}/mute") { r -> r.s.mutes -= r.me.id to r.s.user(r.p("username")).id; ack() }
        delete("api/users/{username}/hidden") { r ->
            val u = r.s.user(r.p("username"))
            r.s.acts.values.filter { it.ownerId == u.id }.forEach { it.hiddenBy -= r.me.id }
            ack()
        }
        get("api/leaderboard") { r ->
            val since = when (r.q("period")) {
                "week" -> 7L; "month" -> 30L; "year" -> 365L; else -> null
            }?.let { r.s.now().minusSeconds(it * 86_400) }
            val rows = r.s.acts.values
                .filter { a -> since == null || a.startedAt.isAfter(since) }
                .filter { a -> r.q("sport") == null || a.sport == r.q("sport") }
                .filter { a -> r.q("gender") == null || r.s.users[a.ownerId]?.gender == r.q("gender") }
                .groupBy { it.ownerId }.mapNotNull { (uid, acts) -> r.s.users[uid]?.let { it to acts } }
                .sortedByDescending { (_, acts) -> acts.sumOf { it.distanceM } }
                .mapIndexed { i, (u, acts) ->
                    LeaderRow(i + 1, u.username, u.displayName, u.gender, acts.size, acts.sumOf { it.distanceM }, acts.sumOf { it.gainM }, acts.sumOf { it.movingS })
                }
            Reply.ok(rows)
        }
        get("api/messages") { r ->
            val mine = r.s.msgs.filter { it.fromId == r.me.id || it.toId == r.me.id }
            val rows = mine.groupBy { if (it.fromId == r.me.id) it.toId else it.fromId }.mapNotNull { (other, ms) ->
                val u = r.s.users[other] ?: return@mapNotNull null
                val last = ms.maxBy { it.at.toEpochMilli() * 1000 + it.id.drop(1).toInt() }
                Conversation(u.username, u.displayName, u.avatarUrl, last.body, last.at.toString(), last.fromId == r.me.id, ms.count { it.toId == r.me.id && !it.read })
            }.sortedByDescending { it.createdAt }
            Reply.ok(rows)
        }
        get("api/messages/{username}") { r ->
            val u = r.s.user(r.p("username"))
            val thread = r.s.msgs.filter { (it.fromId == r.me.id && it.toId == u.id) || (it.fromId == u.id && it.toId == r.me.id) }
            thread.filter { it.toId == r.me.id }.forEach { it.read = true }
            Reply.ok(thread.map { Message(it.id, it.body, it.fromId == r.me.id, it.at.toString()) })
        }
        post("api/messages/{username}") { r ->
            val u = r.s.user(r.p("username"))
            val body = r.body<BodyPayload>().body.trim().ifEmpty { throw HttpError(400, "A message can't be empty.") }
            val m = Msg(r.s.id("m"), r.me.id, u.id, body, r.s.now()).also { r.s.msgs += it }
            Reply.ok(Message(m.id, m.body, true, m.at.toString()))
        }
        get("api/notifications") { r ->
            val mine = r.s.notifs.filter { it.userId == r.me.id }.sortedByDescending { it.at }
            val items = mine.mapNotNull { n ->
                val actor = r.s.users[n.actorId] ?: return@mapNotNull null
                NotificationItem(
                    n.id, n.type, n.activityId, n.activityId?.let { r.s.acts[it]?.title }, n.routeId,
                    n.routeId?.let { r.s.lines[it]?.name }, n.read, n.at.toString(), actor.username, actor.displayName, actor.avatarUrl,
                )
            }
            Reply.ok(NotificationFeed(items, mine.count { !it.read }))
        }
        get("api/notifications/unread_count") { r -> Reply.ok(UnreadCount(r.s.notifs.count { it.userId == r.me.id && !it.read })) }
        post("api/notifications/read") { r -> r.s.notifs.filter { it.userId == r.me.id }.forEach { it.read = true }; ack() }
    }

    private fun Router.admin() {
        fun Req.admin() { if (!me.isAdmin) throw HttpError(403, "Only admins may do this.") }
        fun Req.superadmin() { if (me.role != "superadmin") throw HttpError(403, "Only the superadmin may do this.") }
        fun Req.target(): User = s.user(p("username")).also { t ->
            admin()
            if (t.role == "superadmin") throw HttpError(403, "The superadmin can't be changed.")
            if (t.role == "admin" && me.role != "superadmin") throw HttpError(403, "Only the superadmin may change an admin.")
        }
        get("api/admin/users") { r ->
            r.admin()
            val q = r.q("q")?.lowercase().orEmpty()
            Reply.ok(r.s.users.values.filter { q.isEmpty() || q in it.username.lowercase() || q in it.displayName.lowercase() || q in it.email }
                .page(r).map { AdminUser(it.id, it.username, it.displayName, it.email, it.role, it.banned, it.bannedUntil?.toString()) })
        }
        post("api/admin/users/{username}/role") { r ->
            val t = r.target()
            val role = r.body<RolePayload>().role
            if (role !in listOf("user", "editor", "admin")) throw HttpError(400, "Unknown role.")
            if (role == "admin" && r.me.role != "superadmin") throw HttpError(403, "Only the superadmin may make admins.")
            t.role = role
            ack()
        }
        // moderators ban too (from a profile); admins can't be banned
        fun Req.banTarget(): User = s.user(p("username")).also { t ->
            if (!me.isModerator) throw HttpError(403, "Only moderators may do this.")
            if (t.isAdmin) throw HttpError(403, "Admins can't be banned.")
        }
        post("api/admin/users/{username}/ban") { r ->
            val t = r.banTarget()
            val days = r.body<BanPayload>().days
            if (days <= 0) { t.bannedForever = true; t.bannedUntil = null } else t.bannedUntil = r.s.now().plusSeconds(days * 86_400L)
            Reply.ok(Ack(ok = true, bannedUntil = t.bannedUntil?.toString()))
        }
        post("api/admin/users/{username}/unban") { r ->
            val t = r.banTarget()
            t.bannedForever = false
            t.bannedUntil = null
            ack()
        }
        get("api/admin/pro") { r -> r.superadmin(); Reply.ok(ProFlagsResponse(r.s.proFree.toMap())) }
        put("api/admin/pro/{feature}") { r ->
            r.superadmin()
            if (r.p("feature") !in r.s.proFree) throw HttpError(404, "No such feature.")
            r.s.proFree[r.p("feature")] = r.body<ProFlagPayload>().freeForAll
            ack()
        }
        post("api/admin/activities/rematch") { r ->
            r.superadmin()
            r.s.acts.values.forEach(r.s::match)
            Reply.ok(RematchResponse(r.s.acts.size))
        }
    }
}

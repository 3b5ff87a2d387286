package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.decodeFromString
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import java.io.IOException

class Repo(
    private val apiService: ApiService,
) {

    /**
     * Turns Retrofit HTTP and IO failures into [ApiException] with a usable
     * message. The server's error text is used when its error body can be
     * read; otherwise a localized fallback is shown.
     */
    private suspend fun <T> call(block: suspend () -> T): T {
        return try {
            block()
        } catch (he: HttpException) {
            // Reading the error body can itself throw, so any failure here falls back to the
            // localized message instead of replacing the HTTP error. A body that isn't in the
            // ApiError shape also yields null.
            val body = try {
                he.response()?.errorBody()?.string()?.let { raw ->
                    runCatching { ApiClient.json.decodeFromString(ApiError.serializer(), raw).error }
                        .getOrNull()
                }
            } catch (_: Throwable) { null }
            // The fallback is formatted with the status code, for example 503, because no server
            // text is available.
            val msg = body ?: localized(R.string.error_server, he.code())
            // serverMessage stays null when the fallback was used, so callers can tell server text
            // from local text.
            throw ApiException(message = msg, code = he.code(), serverMessage = body)
        } catch (ioe: IOException) {
            // Only HTTP and IO failures are converted; any other exception propagates unchanged.
            val msg = ioe.message ?: localized(R.string.error_network)
            throw ApiException(message = msg)
        }
    }

    /** Locale-aware string for [Repo] (returns "" rather than ever crashing). */
    private fun localized(resId: Int, vararg args: Any): String = try {
        // Wrapping applies the app's chosen locale rather than the system one.
        LocaleManager.wrap(App.instance).getString(resId, *args)
    } catch (_: Throwable) { "" }

    // -------------------------------- system --------------------------------

    suspend fun appVersion(): AppVersionInfo = call { apiService.appVersion("android") }

    // -------------------------------- auth ------------------------------------

    suspend fun register(
        email: String,
        username: String,
        displayName: String,
        password: String,
    ): AuthResponse = call {
        apiService.register(RegisterPayload(email, username, displayName, password))
    }

    suspend fun login(email: String, password: String): AuthResponse = call {
        apiService.login(LoginPayload(email, password))
    }

    suspend fun me(): Me = call { apiService.me() }

    suspend fun deleteMe(): Ack = call { apiService.deleteMe() }

    suspend fun myStats(year: Int? = null): MyStats = call { apiService.myStats(year) }

    /** Confirms the signed-in account's email with the emailed code. */
    suspend fun verifyEmail(code: String): VerifyResult =
        call { apiService.verifyEmail(VerifyCodePayload(code)) }

    /** Asks the server to send a fresh verification code to the signed-in account. */
    suspend fun resendVerification(): VerifyResult = call { apiService.resendVerification() }

    // ----------------------------- admin: Pro -----------------------------------

    /** All Pro features and their free-for-all state. */
    suspend fun getProFlags(): Map<String, Boolean> = call { apiService.getProFlags().features }

    /** Flip one Pro feature — free for everyone (true) or Pro-required (false). */
    suspend fun setProFlag(feature: String, freeForAll: Boolean): Ack =
        call { apiService.setProFlag(feature, ProFlagPayload(freeForAll)) }

    suspend fun rematchActivities(): Int = call { apiService.rematchActivities().activities }

    // MARK: - Activities

    suspend fun listActivities(limit: Int = 30, offset: Int = 0): List<Activity> =
        call { apiService.listActivities(limit, offset) }

    suspend fun activitiesMap(sport: String?): List<ActivityMapItem> = call {
            // An empty sport is sent as null, the same as no filter.
            apiService.activitiesMap(sport?.takeIf { it.isNotEmpty() })
        }

    suspend fun getActivity(id: String): ActivityDetail = call { apiService.getActivity(id) }

    suspend fun activityAchievements(id: String): ActivityAchievements = call { apiService.activityAchievements(id) }

    suspend fun routeSegments(id: String): List<RouteSegment> = call { apiService.routeSegments(id) }

    suspend fun patchSegment(id: String, body: PatchSegmentPayload): Ack =
        call { apiService.patchSegment(id, body) }

    /**
     * Create a manual/uploaded activity and return its new id (empty when the server
     * sends none). `mode` is pinned to `"new"` here.
     */
    suspend fun createActivity(p: CreateActivityPayload): String = call {
            apiService.createActivity(
                p.copy(
                    mode = "new",
                )
            ).id ?: ""
        }

    /**
     * Create an activity with the given [mode] (sent only when not empty) and [targetId].
     * A 409 duplicate comes back as [ImportOutcome.Duplicate], not thrown, so the caller
     * can decide what to show rather than parsing an error string.
     */
    suspend fun createActivityImport(
        p: CreateActivityPayload,
        mode: String = "",
        targetId: String? = null,
    ): ImportOutcome {
        // An empty mode becomes null, so no mode value is sent.
        val payload = p.copy(
            mode = mode.takeIf { it.isNotEmpty() },
            targetId = targetId,
        )
        try {
            val resp = apiService.createActivity(payload)
            return if (resp.merged) ImportOutcome.Merged(resp.id ?: "") else ImportOutcome.Created(resp.id ?: "")
        } catch (e: HttpException) {
            // The error body is read once, before branching, because it can only be consumed once
            // and both the duplicate check and the message parse need it. A failed read leaves it
            // null instead of throwing.
            val errBody = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
            // A 409 whose body has no decodable candidate falls through and is thrown like any
            // other HTTP error.
            if (e.code() == 409) {
                val candidate = runCatching {
                    errBody?.let { ApiClient.json.decodeFromString<ImportDuplicateResponse>(it).candidate }
                }.getOrNull()
                if (candidate != null) return ImportOutcome.Duplicate(candidate)
            }
            // The server's own error text wins. Otherwise a localized message carries the status
            // code.
            val serverMsg = runCatching { errBody?.let { ApiClient.json.decodeFromString<ApiError>(it).error } }.getOrNull()
            throw ApiException(serverMsg ?: localized(R.string.error_server, e.code()), e.code(), serverMsg)
        } catch (e: IOException) {
            // Network failures carry no status code.
            throw ApiException(e.message ?: localized(R.string.error_network))
        }
    }

    // ============== Imports ==============

    /**
     * Uploads a file as a multipart import. Plain-text form fields are passed
     * through [importActivityText], which drops nulls and blanks.
     *
     * On `409` with a duplicate candidate in the error body this returns
     * [ImportOutcome.Duplicate] instead of throwing. Every other error throws
     * [ApiException].
     */
    suspend fun importActivity(
        data: ByteArray,
        filename: String,
        mime: String,
        mode: String?,
        targetId: String?,
        title: String?,
        sport: String?,
        visibility: String?,
        bikeId: String?,
    ): ImportOutcome {
        val filePart = MultipartBody.Part.createFormData(
            "file",
            filename,
            data.toRequestBody(mime.toMediaTypeOrNull()),
        )
        return try {
            val result = apiService.importActivity(
                filePart,
                importActivityText(mode),
                importActivityText(targetId),
                importActivityText(title),
                importActivityText(sport),
                importActivityText(visibility),
                importActivityText(bikeId),
            )
            // A missing id becomes an empty string rather than null.
            val id = result.id.orEmpty()
            if (result.merged) ImportOutcome.Merged(id) else ImportOutcome.Created(id)
        } catch (e: HttpException) {
            // The error body is read once and reused for both parses, because a response body can
            // only be consumed once. A failed read leaves raw null.
            val raw = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
            if (e.code() == 409) {
                val candidate = runCatching {
                    raw?.let { ApiClient.json.decodeFromString<ImportDuplicateResponse>(it) }?.candidate
                }.getOrNull()
                // A 409 whose body has no decodable candidate is not treated as a duplicate and
                // falls through to the generic error below.
                if (candidate != null) return ImportOutcome.Duplicate(candidate)
            }
            val serverError = runCatching { raw?.let { ApiClient.json.decodeFromString<ApiError>(it).error } }
                .getOrNull()
            // The server's message is used when it decodes. Otherwise a localized message with the
            // HTTP code is used, and serverError stays null.
            throw ApiException(serverError ?: localized(R.string.error_server, e.code()), e.code(), serverError)
        } catch (e: IOException) {
            // Network failures carry no HTTP code. The exception's own message is preferred over
            // the localized fallback.
            throw ApiException(e.message ?: localized(R.string.error_network))
        }
    }

    /**
     * Null and blank values both map to null.
     */
    private fun importActivityText(value: String?): okhttp3.RequestBody? =
        value?.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())

    suspend fun updateActivity(id: String, p: UpdateActivityPayload): Ack = call {
        apiService.updateActivity(id, p)
    }

    suspend fun deleteActivity(id: String): Ack = call {
        apiService.deleteActivity(id)
    }

    suspend fun hideActivity(id: String): Ack = call {
        apiService.hideActivity(id)
    }

    suspend fun unhideActivity(id: String): Ack = call {
        apiService.unhideActivity(id)
    }


    suspend fun muteUser(username: String): Ack = call {
        apiService.muteUser(username)
    }

    suspend fun unmuteUser(username: String): Ack = call {
        apiService.unmuteUser(username)
    }

    suspend fun unhideUserActivities(username: String): Ack = call {
        apiService.unhideUserActivities(username)
    }

    // ============== Bikes ==============
    suspend fun listBikes(): List<Bike> = call {
        apiService.listBikes()
    }

    /** Creates a bike and returns its id. */
    suspend fun createBike(name: String, type: String): String = call {
        apiService.createBike(
            CreateBikePayload(name, type)
        ).id
    }

    suspend fun updateBike(id: String, p: UpdateBikePayload): Ack = call { apiService.updateBike(id, p) }
    suspend fun deleteBike(id: String): Ack = call { apiService.deleteBike(id) }
    // === Favorites ===
    suspend fun listFavorites(): List<Activity> = call { apiService.listFavorites() }
    /**
     * Returns only the favorited flag the server reports after the toggle, not the updated
     * activity.
     */
    suspend fun toggleFavorite(id: String): Boolean = call { apiService.toggleFavorite(id).favorited }

    // === Places ===
    suspend fun listPlaces(bbox: String? = null, category: String? = null, limit: Int? = null): List<Place> =
        call { apiService.listPlaces(bbox, category, limit) }
    suspend fun getPlace(id: String): PlaceDetail = call { apiService.getPlace(id) }
    /**
     * Only the new place's id comes back; getPlace fetches its full detail.
     */
    suspend fun createPlace(p: CreatePlacePayload): String = call { apiService.createPlace(p).id }
    // === Verification ===
    suspend fun pendingPlaces(status: String? = null, limit: Int = 30, offset: Int = 0): List<PendingPlace> =
        call { apiService.pendingPlaces(status, limit, offset) }
    /**
     * Without an explicit vote, the confirmation is sent as "up".
     */
    suspend fun confirmPlace(id: String, vote: String = "up"): ConfirmResult =
        call { apiService.confirmPlace(id, VotePayload(vote)) }
    suspend fun reviewPlace(id: String, action: String): Ack =
        call { apiService.reviewPlace(id, ReviewPayload(action)) }
    suspend fun deletePlace(id: String): Ack = call { apiService.deletePlace(id) }

    // === Ban ===
    suspend fun banUser(username: String, days: Int): Ack =
        call { apiService.banUser(username, BanPayload(days)) }

    // --- Admin: korisnici ---

    suspend fun unbanUser(username: String): Ack = call { apiService.unbanUser(username) }
    suspend fun setRole(username: String, role: String): Ack = call { apiService.setRole(username, RolePayload(role)) }
    /**
     * With the defaults this fetches the first 30 matches.
     */
    suspend fun adminListUsers(q: String, limit: Int = 30, offset: Int = 0): List<AdminUser> = call { apiService.adminListUsers(q, limit, offset) }

    suspend fun addTag(activityID: String, username: String): Ack = call { apiService.addTag(activityID, UsernamePayload(username)) }
    suspend fun removeTag(activityID: String, username: String): Ack = call { apiService.removeTag(activityID, username) }

    /** Multipart upload slike. */
    suspend fun uploadPhoto(data: ByteArray, filename: String, mime: String, kind: String? = null): String {
        return call {
            // An unparseable mime string gives a null media type, so the body is still sent, only
            // without a Content-Type.
            val body = data.toRequestBody(mime.toMediaTypeOrNull())
            // The part is sent under the form field name "file", with filename in its
            // Content-Disposition.
            val part = MultipartBody.Part.createFormData("file", filename, body)
            // Only the url from the upload response is returned. kind stays null unless the caller
            // passes one; a null kind is passed as a null body.
            apiService.upload(part, kind?.toRequestBody("text/plain".toMediaTypeOrNull())).url
        }
    }

    /**
     * Returns the id of the new photo record, not the url passed in.
     */
    suspend fun addActivityPhoto(activityID: String, url: String): String = call { apiService.addActivityPhoto(activityID, UrlPayload(url)).id }
    suspend fun addPlacePhoto(placeID: String, url: String): String = call { apiService.addPlacePhoto(placeID, UrlPayload(url)).id }
    suspend fun deleteActivityPhoto(activityID: String, photoID: String): Ack = call { apiService.deleteActivityPhoto(activityID, photoID) }
    suspend fun setCoverPhoto(activityID: String, photoID: String): Ack = call { apiService.setCoverPhoto(activityID, photoID) }


    // --- Društveno ---

    suspend fun feed(scope: String? = null): List<FeedItem> = call { apiService.feed(scope) }
    suspend fun searchUsers(q: String): List<UserSearchResult> = call { apiService.searchUsers(q) }
    suspend fun getUser(username: String): UserProfile = call { apiService.getUser(username) }

    /// userActivities returns the given user's activities, paged by limit and offset.
    suspend fun userActivities(username: String, limit: Int = 30, offset: Int = 0): List<Activity> =
        call { apiService.userActivities(username, limit, offset) }

    /// follow marks the current user as following the given user.
    suspend fun follow(username: String): Ack =
        call { apiService.follow(username) }

    /// unfollow stops following the given user.
    suspend fun unfollow(username: String): Ack =
        call { apiService.unfollow(username) }

    /// followers returns the given user's followers.
    suspend fun followers(username: String): List<UserListItem> =
        call { apiService.followers(username) }

    /// following returns the users the given user follows — same shape as
    /// followers().
    suspend fun following(username: String): List<UserListItem> =
        call { apiService.following(username) }

    /// kudosReceived returns the kudos the current user has received.
    suspend fun kudosReceived(): List<KudosReceivedItem> =
        call { apiService.kudosReceived() }

    /// toggleKudos toggles the current user's kudos on an activity and returns
    /// the resulting state.
    suspend fun toggleKudos(id: String): KudosResult =
        call { apiService.toggleKudos(id) }

    /// listComments returns the comments on an activity.
    suspend fun listComments(id: String): List<Comment> =
        call { apiService.listComments(id) }

    /// addComment posts a comment on an activity; body is the new comment's text.
    suspend fun addComment(id: String, body: String): IDResponse =
        call { apiService.addComment(id, BodyPayload(body)) }

    /// deleteComment deletes the comment with the given id.
    suspend fun deleteComment(id: String): Ack =
        call { apiService.deleteComment(id) }

    /// notifications fetches the current user's notifications feed.
    suspend fun notifications(): NotificationFeed =
        call { apiService.notifications() }

    /// notificationsUnread fetches only the unread count — for callers that only
    /// need the badge number, not the full feed.
    suspend fun notificationsUnread(): Int =
        call { apiService.notificationsUnread().unread }

    /// markNotificationsRead marks the current user's notifications read.
    suspend fun markNotificationsRead(): Ack =
        call { apiService.markNotificationsRead() }

    // ------- Conversations & messages -------
    suspend fun conversations(): List<Conversation> = call { apiService.conversations() }
    suspend fun thread(username: String): List<Message> = call { apiService.thread(username) }
    suspend fun sendMessage(username: String, body: String): Message =
        call { apiService.sendMessage(username, BodyPayload(body)) }

    /**
     * Empty gender or sport strings are sent as null, so an empty UI selection means no filter
     * rather than matching an empty value; period is always passed through unchanged.
     */
    suspend fun leaderboard(period: String, gender: String?, sport: String?): List<LeaderRow> =
        call { apiService.leaderboard(period, gender?.takeIf { it.isNotEmpty() }, sport?.takeIf { it.isNotEmpty() }) }

    /**
     * Only gender and birth year are named here; the other UpdateMePayload fields keep their
     * defaults, so this call shares the updateMe endpoint with the profile and avatar updates
     * below.
     */
    suspend fun updateMe(gender: String?, birthYear: Int?): Ack =
        call { apiService.updateMe(UpdateMePayload(gender = gender, birthYear = birthYear)) }

    /** Update the display name and bio; the other profile fields are left out of the payload. */
    suspend fun updateProfile(displayName: String?, bio: String?): Ack =
        call { apiService.updateMe(UpdateMePayload(displayName = displayName, bio = bio)) }

    /** Set the avatar URL. */
    suspend fun updateAvatar(url: String?): Ack =
        call { apiService.updateMe(UpdateMePayload(avatarUrl = url)) }

    /** Remove the avatar by sending an empty avatar URL. */
    suspend fun removeAvatar(): Ack =
        call { apiService.updateMe(UpdateMePayload(avatarUrl = "")) }

    // ------- Segments -------
    /** Segments for a sport; an empty sport is sent as no filter. */
    suspend fun listSegments(sport: String?): List<Segment> =
        call { apiService.listSegments(sport?.takeIf { it.isNotEmpty() }) }

    /** Details of a single segment. */
    suspend fun getSegment(id: String): SegmentDetail = call { apiService.getSegment(id) }

    /** Efforts on a segment, optionally filtered by gender and bike type; empty filters are sent as no filter. */
    suspend fun segmentLeaderboard(id: String, gender: String?, bikeType: String? = null): List<EffortRow> =
        call { apiService.segmentLeaderboard(id, gender?.takeIf { it.isNotEmpty() }, bikeType?.takeIf { it.isNotEmpty() }) }

    // ── segments / review ──────────────────────────────────────────────────

    /** Read the segment review queue. */
    suspend fun segmentReviewQueue(status: String, limit: Int, offset: Int): List<ReviewSegmentSummary> =
        call { apiService.segmentReviewQueue(status, limit, offset) }

    /** Submit a segment for review. */
    suspend fun submitSegment(id: String): Ack =
        call { apiService.submitSegment(id) }

    /** Moderate a submitted segment. */
    suspend fun reviewSegment(id: String, action: String, note: String? = null): Ack =
        call { apiService.reviewSegment(id, ReviewPayload(action, note)) }

    // ── routes ──────────────────────────────────────────────────────────────

    suspend fun listRoutes(
        sport: String? = null,
        mine: Boolean = false,
        scope: String? = null,
    ): List<RouteSummary> =
        call {
            // An empty sport is passed as null, the same as no filter. mine is sent as 1 when true
            // and as null when false, never as 0.
            apiService.listRoutes(
                sport = sport?.takeIf { it.isNotEmpty() },
                mine = if (mine) 1 else null,
                scope = scope,
            )
        }

    suspend fun getRoute(id: String): RouteDetail =
        call { apiService.getRoute(id) }

    /**
     * gender has no default, so callers must pass it, but null is allowed; bikeType may be left
     * out.
     */
    suspend fun routeLeaderboard(
        id: String,
        gender: String?,
        bikeType: String? = null,
    ): List<EffortRow> =
        call {
            // Empty gender or bike type strings are passed as null, so "" and null reach the
            // service the same way.
            apiService.routeLeaderboard(
                id = id,
                gender = gender?.takeIf { it.isNotEmpty() },
                bt = bikeType?.takeIf { it.isNotEmpty() },
            )
        }

    /** Replace a route's geometry with the given points. */
    suspend fun patchRouteGeometry(id: String, points: List<RoutePoint>): Ack =
        call { apiService.patchRouteGeometry(id, PatchGeometryPayload(points)) }

    /** Fetch the surface spans for a route. */
    suspend fun getSurfaces(id: String): List<SurfaceSpan> =
        call { apiService.getSurfaces(id) }

    /** Persist surface spans; returns the surface class from the response. */
    suspend fun putSurfaces(id: String, spans: List<SurfaceSpan>): String =
        call { apiService.putSurfaces(id, PutSurfacesPayload(spans)).surfaceClass.orEmpty() }

    /** Submit a route for review; returns the resulting status. */
    suspend fun submitRoute(id: String): String =
        call { apiService.submitRoute(id).status.orEmpty() }

    /** Rename a route. */
    suspend fun renameRoute(id: String, name: String): Ack =
        call { apiService.renameRoute(id, RenameRoutePayload(name)) }

    /** Hide a route or segment from everyone but its owner and the moderators. */
    suspend fun hideRoute(id: String): Ack = call { apiService.hideRoute(id) }
    suspend fun hideSegment(id: String): Ack = call { apiService.hideSegment(id) }

    /** Delete a route or segment with its efforts. */
    suspend fun deleteRoute(id: String): Ack = call { apiService.deleteRoute(id) }
    suspend fun deleteSegment(id: String): Ack = call { apiService.deleteSegment(id) }

    /** Take an approved route back to review. */
    suspend fun revertRoute(id: String): Ack = call { apiService.revertRoute(id) }

    /** A route's points with elevation and distance along it. */
    suspend fun routeTrack(id: String): RouteTrack = call { apiService.routeTrack(id) }

    /**
     * The defaults fetch the first 30 pending routes; the next page uses offset 30, then 60,
     * stepping by limit.
     */
    suspend fun reviewQueue(
        status: String = "pending",
        limit: Int = 30,
        offset: Int = 0,
    ): List<ReviewRouteSummary> = call {
        apiService.reviewQueue(status, limit, offset)
    }

    suspend fun reviewRoute(id: String, action: String, note: String? = null): Ack = call {
        // A blank or whitespace-only note is sent as null, so a review never carries empty note
        // text.
        apiService.reviewRoute(id, ReviewPayload(action, note?.takeIf { it.isNotBlank() }))
    }

    suspend fun getMarkers(id: String): List<RouteMarker> =
        call { apiService.getMarkers(id) }

    /** Returns the id of the saved marker. */
    suspend fun addMarker(
        id: String,
        kind: String,
        lat: Double,
        lng: Double,
        note: String? = null,
    ): String = call {
        // As with reviews, a blank note becomes null rather than an empty or whitespace string.
        apiService.addMarker(id, AddMarkerPayload(kind, lat, lng, note?.takeIf { it.isNotBlank() })).id
    }

    suspend fun deleteMarker(id: String, markerId: String): Ack =
        call { apiService.deleteMarker(id, markerId) }

    // ---- Routes ----

    /** Returns the id of the newly created route. */
    suspend fun createRoute(p: CreateRoutePayload): String = call { apiService.createRoute(p).id }

    /** Returns the id of the newly created segment. */
    suspend fun createSegment(p: CreateSegmentPayload): String = call { apiService.createSegment(p).id }

    /** Returns the id of the route saved from the given one. */
    suspend fun saveAsRoute(id: String, name: String, submit: Boolean): String = call {
        apiService.saveAsRoute(id, SaveAsRoutePayload(name, submit)).id
    }

    // ---- Export ----

    /** Returns the GPX file as raw bytes. */
    suspend fun exportRouteGpx(id: String): ByteArray = call { apiService.exportRouteGpx(id).bytes() }

    /** Returns the FIT file as raw bytes. */
    suspend fun exportRouteFit(id: String): ByteArray = call { apiService.exportRouteFit(id).bytes() }
}

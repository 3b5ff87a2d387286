/*
 * Declares the backend's HTTP endpoints as one Retrofit interface, and Retrofit builds the
 * implementation that turns each call into a request. The annotation gives the verb and a path
 * relative to the base URL, @Path values are substituted into that path, @Query values form the
 * query string, and @Body objects are serialized by whatever converter the Retrofit instance was
 * built with. Every method suspends, and a non-2xx status reaches the caller as a thrown
 * HttpException rather than a returned value. All calls except the two route exports return
 * deserialized models, while those exports hand back the raw ResponseBody. The interface holds no
 * state of its own, so calls can be made in any order and from concurrent coroutines.
 */
package net.dalbetra.sandzakoutdoor.data

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * The app's Retrofit API. All methods are suspend and return fully-typed responses,
 * so call sites never touch raw JSON or casts.
 */
interface ApiService {

    // ── Auth ──
    @POST("auth/register") suspend fun register(@Body body: RegisterPayload): AuthResponse
    @POST("auth/login") suspend fun login(@Body body: LoginPayload): AuthResponse
    @POST("auth/verify") suspend fun verifyEmail(@Body body: VerifyCodePayload): VerifyResult
    @POST("auth/resend") suspend fun resendVerification(): VerifyResult

    // Leaderboard (?period=..., optional gender+sport) + app update check (?platform=android).
    @GET("leaderboard") suspend fun leaderboard(
        @Query("period") period: String,
        @Query("gender") gender: String? = null,
        @Query("sport") sport: String? = null,
    ): List<LeaderRow>
    /**
     * The platform default is filled in by Kotlin at the call site, so a plain appVersion() call
     * always sends platform=android.
     */
    @GET("app/version") suspend fun appVersion(
        @Query("platform") platform: String = "android",
    ): AppVersionInfo

    // ── Activities ──
    @GET("activities") suspend fun listActivities(
        @Query("limit") limit: Int = 30, @Query("offset") offset: Int = 0,
    ): List<Activity>

    @GET("feed") suspend fun feed(@Query("scope") scope: String? = null): List<FeedItem>
    @GET("me/kudos-received") suspend fun kudosReceived(): List<KudosReceivedItem>
    /**
     * A null year is omitted from the query in the same way, so the request carries no year
     * filter.
     */
    @GET("me/stats") suspend fun myStats(@Query("year") year: Int? = null): MyStats
    @GET("activities/{id}") suspend fun getActivity(@Path("id") id: String): ActivityDetail
    @GET("activities/{id}/achievements") suspend fun activityAchievements(@Path("id") id: String): ActivityAchievements
    /**
     * Paging is offset-based: with the default limit of 30, the third page is requested with
     * offset = 60.
     */
    @GET("users/{username}/activities") suspend fun userActivities(
        @Path("username") u: String, @Query("limit") limit: Int = 30, @Query("offset") offset: Int = 0,
    ): List<Activity>

    @GET("activities/{id}/comments") suspend fun listComments(@Path("id") id: String): List<Comment>
    /**
     * The response carries only the new comment's id, so showing the comment with its server
     * fields means calling listComments again.
     */
    @POST("activities/{id}/comments") suspend fun addComment(@Path("id") id: String, @Body body: BodyPayload): IDResponse
    @DELETE("comments/{id}") suspend fun deleteComment(@Path("id") id: String): Ack
    @POST("activities/{id}/tags") suspend fun addTag(@Path("id") id: String, @Body body: UsernamePayload): Ack
    @DELETE("activities/{id}/tags/{username}") suspend fun removeTag(@Path("id") id: String, @Path("username") u: String): Ack
    /**
     * PATCH sends only what UpdateActivityPayload serializes, and the response is a plain Ack with
     * no updated activity.
     */
    @PATCH("activities/{id}") suspend fun updateActivity(@Path("id") id: String, @Body body: UpdateActivityPayload): Ack
    @DELETE("activities/{id}") suspend fun deleteActivity(@Path("id") id: String): Ack
    @POST("activities/{id}/photos") suspend fun addActivityPhoto(@Path("id") id: String, @Body body: UrlPayload): IDResponse
    @DELETE("activities/{id}/photos/{photoID}") suspend fun deleteActivityPhoto(@Path("id") id: String, @Path("photoID") pid: String): Ack
    /**
     * Both ids travel in the path and there is no body, so choosing the cover photo needs no
     * payload class.
     */
    @POST("activities/{id}/photos/{photoID}/cover") suspend fun setCoverPhoto(@Path("id") id: String, @Path("photoID") pid: String): Ack

    @Multipart
    @POST("activities/import")
    suspend fun importActivity(
        @Part file: MultipartBody.Part,
        @Part("mode") mode: RequestBody? = null,
        @Part("target_id") targetId: RequestBody? = null,
        @Part("title") title: RequestBody? = null,
        @Part("sport") sport: RequestBody? = null,
        @Part("visibility") visibility: RequestBody? = null,
        @Part("bike_id") bikeId: RequestBody? = null,
    ): ImportResult

    @POST("activities/{id}/kudos") suspend fun toggleKudos(@Path("id") id: String): KudosResult
    @POST("activities/{id}/save-as-route") suspend fun saveAsRoute(@Path("id") id: String, @Body body: SaveAsRoutePayload): IDResponse
    /**
     * This shares ImportResult with importActivity, so the same result handling can serve both a
     * recorded activity and an imported file.
     */
    @POST("activities") suspend fun createActivity(@Body body: CreateActivityPayload): ImportResult
    @GET("activities/map") suspend fun activitiesMap(@Query("sport") sport: String? = null): List<ActivityMapItem>

    // ── Profile ──
    @GET("me") suspend fun me(): Me
    @PATCH("me") suspend fun updateMe(@Body body: UpdateMePayload): Ack
    @DELETE("me") suspend fun deleteMe(): Ack
    @GET("users/{username}") suspend fun getUser(@Path("username") u: String): UserProfile
    @GET("users") suspend fun searchUsers(@Query("q") q: String): List<UserSearchResult>
    @POST("users/{username}/follow") suspend fun follow(@Path("username") u: String): Ack
    @DELETE("users/{username}/follow") suspend fun unfollow(@Path("username") u: String): Ack
    @GET("users/{username}/followers") suspend fun followers(@Path("username") u: String): List<UserListItem>
    @GET("users/{username}/following") suspend fun following(@Path("username") u: String): List<UserListItem>
    @POST("users/{username}/mute") suspend fun muteUser(@Path("username") u: String): Ack
    @DELETE("users/{username}/mute") suspend fun unmuteUser(@Path("username") u: String): Ack
    /**
     * This interface has no matching POST for hiding a user's activities; only the reverse call is
     * declared.
     */
    @DELETE("users/{username}/hidden") suspend fun unhideUserActivities(@Path("username") u: String): Ack
    // Hide/unhide a single activity.
    @POST("activities/{id}/hide") suspend fun hideActivity(@Path("id") id: String): Ack
    @DELETE("activities/{id}/hide") suspend fun unhideActivity(@Path("id") id: String): Ack

    // ── Gear / alati ──
    @GET("bikes") suspend fun listBikes(): List<Bike>
    @POST("bikes") suspend fun createBike(@Body body: CreateBikePayload): IDResponse
    @PATCH("bikes/{id}") suspend fun updateBike(@Path("id") id: String, @Body body: UpdateBikePayload): Ack
    @DELETE("bikes/{id}") suspend fun deleteBike(@Path("id") id: String): Ack

    // ── Segments ──
    @GET("segments") suspend fun listSegments(@Query("sport") sport: String? = null): List<Segment>
    @GET("segments/{id}") suspend fun getSegment(@Path("id") id: String): SegmentDetail
    @POST("segments") suspend fun createSegment(@Body body: CreateSegmentPayload): IDResponse
    @PATCH("segments/{id}") suspend fun patchSegment(@Path("id") id: String, @Body body: PatchSegmentPayload): Ack
    @POST("segments/{id}/submit") suspend fun submitSegment(@Path("id") id: String): Ack
    @POST("segments/{id}/hide") suspend fun hideSegment(@Path("id") id: String): Ack
    @DELETE("segments/{id}") suspend fun deleteSegment(@Path("id") id: String): Ack
    @POST("routes/{id}/hide") suspend fun hideRoute(@Path("id") id: String): Ack
    @DELETE("routes/{id}") suspend fun deleteRoute(@Path("id") id: String): Ack
    @POST("routes/{id}/revert") suspend fun revertRoute(@Path("id") id: String): Ack
    @GET("routes/{id}/track") suspend fun routeTrack(@Path("id") id: String): RouteTrack
    @POST("segments/{id}/review") suspend fun reviewSegment(@Path("id") id: String, @Body body: ReviewPayload): Ack
    /**
     * Unlike pendingPlaces, this queue defaults to status=pending, so a call with no arguments
     * asks for the first 30 pending segments.
     */
    @GET("segments/review") suspend fun segmentReviewQueue(
        @Query("status") status: String = "pending", @Query("limit") limit: Int = 30, @Query("offset") offset: Int = 0,
    ): List<ReviewSegmentSummary>
    /**
     * The gender and bike_type filters are both optional; each null value is left out of the URL
     * rather than sent as an empty parameter.
     */
    @GET("segments/{id}/leaderboard") suspend fun segmentLeaderboard(
        @Path("id") id: String, @Query("gender") gender: String? = null, @Query("bike_type") bt: String? = null,
    ): List<EffortRow>

    // ── Routes ──
    @GET("routes") suspend fun listRoutes(
        @Query("sport") sport: String? = null, @Query("mine") mine: Int? = null,
        @Query("scope") scope: String? = null,
    ): List<RouteSummary>

    @GET("routes/{id}") suspend fun getRoute(@Path("id") id: String): RouteDetail
    @POST("routes") suspend fun createRoute(@Body body: CreateRoutePayload): IDResponse
    /**
     * This PATCH targets the same path as other route calls but carries only geometry, while a
     * name change goes through the separate renameRoute POST.
     */
    @PATCH("routes/{id}") suspend fun patchRouteGeometry(@Path("id") id: String, @Body body: PatchGeometryPayload): Ack

    @GET("routes/{id}/export.gpx")
    @Streaming
    suspend fun exportRouteGpx(@Path("id") id: String): ResponseBody

    /**
     * This has the same streaming contract as the GPX export: the returned ResponseBody must be
     * consumed and closed by the caller.
     */
    @GET("routes/{id}/export.fit")
    @Streaming
    suspend fun exportRouteFit(@Path("id") id: String): ResponseBody

    @GET("routes/{id}/segments") suspend fun routeSegments(@Path("id") id: String): List<RouteSegment>
    @GET("routes/{id}/leaderboard") suspend fun routeLeaderboard(
        @Path("id") id: String, @Query("gender") gender: String? = null, @Query("bike_type") bt: String? = null,
    ): List<EffortRow>

    @GET("routes/{id}/markers") suspend fun getMarkers(@Path("id") id: String): List<RouteMarker>
    @POST("routes/{id}/markers") suspend fun addMarker(@Path("id") id: String, @Body body: AddMarkerPayload): IDResponse
    @DELETE("routes/{id}/markers/{mid}") suspend fun deleteMarker(@Path("id") id: String, @Path("mid") mid: String): Ack

    @GET("routes/{id}/surfaces") suspend fun getSurfaces(@Path("id") id: String): List<SurfaceSpan>
    /**
     * PUT sends the whole list of surface spans in a single body instead of editing one span per
     * call.
     */
    @PUT("routes/{id}/surfaces") suspend fun putSurfaces(@Path("id") id: String, @Body body: PutSurfacesPayload): Ack
    @POST("routes/{id}/rename") suspend fun renameRoute(@Path("id") id: String, @Body body: RenameRoutePayload): Ack

    /**
     * Submitting takes no body; the route is identified only by the id in its path.
     */
    @POST("routes/{id}/submit") suspend fun submitRoute(@Path("id") id: String): Ack
    @POST("routes/{id}/review") suspend fun reviewRoute(@Path("id") id: String, @Body body: ReviewPayload): Ack
    /**
     * This mirrors segmentReviewQueue, with status defaulting to pending and the same limit and
     * offset paging.
     */
    @GET("routes/review") suspend fun reviewQueue(
        @Query("status") status: String = "pending", @Query("limit") limit: Int = 30, @Query("offset") offset: Int = 0,
    ): List<ReviewRouteSummary>

    // ── Places ──
    @GET("places") suspend fun listPlaces(
        @Query("bbox") bbox: String? = null, @Query("category") category: String? = null,
        @Query("limit") limit: Int? = null,
    ): List<Place>

    @GET("places/{id}") suspend fun getPlace(@Path("id") id: String): PlaceDetail
    @POST("places") suspend fun createPlace(@Body body: CreatePlacePayload): IDResponse
    @DELETE("places/{id}") suspend fun deletePlace(@Path("id") id: String): Ack
    @POST("places/{id}/photos") suspend fun addPlacePhoto(@Path("id") id: String, @Body body: UrlPayload): IDResponse
    /**
     * The vote goes in the body, and the reply is a ConfirmResult rather than the plain Ack
     * returned by most write calls here.
     */
    @POST("places/{id}/confirm") suspend fun confirmPlace(@Path("id") id: String, @Body body: VotePayload): ConfirmResult
    /**
     * Here status defaults to null, so the parameter is omitted unless the caller passes one,
     * unlike the route and segment queues, which always send pending.
     */
    @GET("places/pending") suspend fun pendingPlaces(
        @Query("status") status: String? = null, @Query("limit") limit: Int = 30, @Query("offset") offset: Int = 0,
    ): List<PendingPlace>

    @POST("places/{id}/review") suspend fun reviewPlace(@Path("id") id: String, @Body body: ReviewPayload): Ack

    // ── Favorites ──
    @GET("favorites") suspend fun listFavorites(): List<Activity>
    /**
     * A single POST with no body and no DELETE counterpart in this interface is the only favorite
     * call, and FavoriteResult carries the response.
     */
    @POST("activities/{id}/favorite") suspend fun toggleFavorite(@Path("id") id: String): FavoriteResult

    // ── Messages ──
    @GET("messages") suspend fun conversations(): List<Conversation>
    @GET("messages/{username}") suspend fun thread(@Path("username") u: String): List<Message>
    /**
     * Unlike addComment, this returns the full Message, so the caller can append it to the shown
     * thread without fetching the thread again.
     */
    @POST("messages/{username}") suspend fun sendMessage(@Path("username") u: String, @Body body: BodyPayload): Message

    // ── Notifications ──
    @GET("notifications") suspend fun notifications(): NotificationFeed
    /**
     * This is a separate lightweight call that returns only the unread count, so polling for it
     * does not fetch the whole NotificationFeed.
     */
    @GET("notifications/unread_count") suspend fun notificationsUnread(): UnreadCount
    @POST("notifications/read") suspend fun markNotificationsRead(): Ack

    // ── Uploads ──
    @Multipart
    @POST("uploads")
    suspend fun upload(@Part file: MultipartBody.Part, @Part("kind") kind: RequestBody? = null): UploadResponse

    // ── Admin ──
    @GET("admin/users") suspend fun adminListUsers(
        @Query("q") q: String, @Query("limit") limit: Int = 30, @Query("offset") offset: Int = 0,
    ): List<AdminUser>

    /**
     * The username goes in the path and the new role goes in the body, which lets one endpoint
     * serve every role change.
     */
    @POST("admin/users/{username}/role") suspend fun setRole(@Path("username") u: String, @Body body: RolePayload): Ack
    @POST("admin/users/{username}/ban") suspend fun banUser(@Path("username") u: String, @Body body: BanPayload): Ack
    @POST("admin/users/{username}/unban") suspend fun unbanUser(@Path("username") u: String): Ack

    @GET("admin/pro") suspend fun getProFlags(): ProFlagsResponse
    /**
     * The feature name is a path segment, so each flag is written with its own PUT; getProFlags
     * reads all of them in one response.
     */
    @PUT("admin/pro/{feature}") suspend fun setProFlag(@Path("feature") feature: String, @Body body: ProFlagPayload): Ack
    /**
     * This takes no arguments, so the rematch is not scoped to any user or activity by anything
     * sent in the request.
     */
    @POST("admin/activities/rematch") suspend fun rematchActivities(): RematchResponse
}

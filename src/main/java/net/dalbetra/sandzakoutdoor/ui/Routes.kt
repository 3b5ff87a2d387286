package net.dalbetra.sandzakoutdoor.ui

import android.net.Uri

/** Route paths and builders for the nav graph. */
object Routes {
    // top-level tabs
    const val HOME = "home"
    const val DISCOVER = "discover"
    const val RECORD = "record"
    const val LEADERBOARD = "leaderboard"
    const val PROFILE = "profile"
    /**
     * Holds only the five tab routes. Pushed screens such as SETTINGS or ALL_ROUTES are not
     * members.
     */
    val topLevel = setOf(HOME, DISCOVER, RECORD, LEADERBOARD, PROFILE)

    // detail / pushed screens
    const val ACTIVITY_PATTERN = "activity/{id}?comments={comments}"
    const val ALL_ROUTES = "allRoutes"

    /** An activity, optionally opened with `comments=true`. */
    fun activity(id: String, comments: Boolean = false) =
        "activity/$id" + if (comments) "?comments=true" else ""
    const val USER_PATTERN = "user/{username}"
    /**
     * Uri.encode escapes '/' and spaces, so a username like "a/b" becomes "a%2Fb" and stays one
     * segment matching {username}.
     */
    fun user(username: String) = "user/${Uri.encode(username)}"
    const val SOCIAL_HUB_PATTERN = "socialHub/{username}"
    fun socialHub(username: String) = "socialHub/${Uri.encode(username)}"
    const val FOLLOW_LIST_PATTERN = "follows/{username}/{mode}"      // mode: followers|following

    /**
     * The mode segment is always "followers" or "following", the two values {mode} in
     * FOLLOW_LIST_PATTERN takes.
     */
    fun followList(username: String, followers: Boolean) =
        "follows/${Uri.encode(username)}/" + if (followers) "followers" else "following"

    const val SETTINGS = "settings"
    const val FIND_FRIENDS = "findFriends"

    const val NOTIFICATIONS = "notifications"
    const val USER_MANAGEMENT = "userManagement"
    const val BIKES = "bikes"
    const val FAVORITES = "favorites"
    const val MESSAGES = "messages"
    /** Messages opened to a chat with one user. */
    const val CONVERSATION_PATTERN = "conversation/{username}/{name}"
    /**
     * Each argument is encoded separately, so a display name with spaces or '/' still fills
     * exactly one of the two segments.
     */
    fun conversation(username: String, name: String) =
        "conversation/${Uri.encode(username)}/${Uri.encode(name)}"

    /** Leaderboard of a route or segment (kind). */
    const val BOARD_PATTERN = "board/{kind}/{id}/{title}"
    /**
     * Only id and title are encoded here; kind goes into the path as given.
     */
    fun board(kind: String, id: String, title: String) =
        "board/$kind/${Uri.encode(id)}/${Uri.encode(title)}"
    const val PLACE_PATTERN = "place/{id}/{name}"
    fun place(id: String, name: String) = "place/${Uri.encode(id)}/${Uri.encode(name)}"
    /** Route editor for one route. */
    const val ROUTE_EDIT_PATTERN = "routeEdit/{id}/{name}"

    fun routeEdit(id: String, name: String) =
        "routeEdit/${Uri.encode(id)}/${Uri.encode(name)}"

    /** Surface-type editor for one route. */
    const val SURFACE_EDIT_PATTERN = "surfaceEdit/{id}/{name}"

    fun surfaceEdit(id: String, name: String) =
        "surfaceEdit/${Uri.encode(id)}/${Uri.encode(name)}"

    /** Segment-on-route editor for one route. */
    const val SEGMENT_ON_ROUTE_PATTERN = "segmentOnRoute/{id}/{name}"

    fun segmentOnRoute(id: String, name: String) =
        "segmentOnRoute/${Uri.encode(id)}/${Uri.encode(name)}"

    /** Marker editor for one route. */
    const val ROUTE_MARKERS_PATTERN = "routeMarkers/{id}/{name}"

    fun routeMarkers(id: String, name: String) =
        "routeMarkers/${Uri.encode(id)}/${Uri.encode(name)}"

    /** Review queue of a given kind. */
    const val REVIEW_QUEUE_PATTERN = "reviewQueue/{kind}"

    fun reviewQueue(kind: String) = "reviewQueue/$kind"

    /** Follow-the-route guidance for one route. */
    const val ROUTE_FOLLOW_PATTERN = "routeFollow/{id}/{name}"

    fun routeFollow(id: String, name: String) =
        "routeFollow/${Uri.encode(id)}/${Uri.encode(name)}"

    const val PRO_CONTROL = "proControl"
    const val EXPLORE = "explore"
}

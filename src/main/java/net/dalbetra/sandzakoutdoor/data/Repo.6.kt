package net.dalbetra.sandzakoutdoor.data

/// userActivities returns the given user's activities, paged by limit and offset.
suspend fun userActivities(username: String, limit: Int = 30, offset: Int = 0): List<Activity> =
    call { s.userActivities(username, limit, offset) }

/// follow marks the current user as following the given user.
suspend fun follow(username: String): Ack =
    call { s.follow(username) }

/// unfollow stops following the given user.
suspend fun unfollow(username: String): Ack =
    call { s.unfollow(username) }

/// followers returns the given user's followers.
suspend fun followers(username: String): List<UserListItem> =
    call { s.followers(username) }

/// following returns the users the given user follows — same shape as
/// followers().
suspend fun following(username: String): List<UserListItem> =
    call { s.following(username) }

/// kudosReceived returns the kudos the current user has received.
suspend fun kudosReceived(): List<KudosReceivedItem> =
    call { s.kudosReceived() }

/// toggleKudos toggles the current user's kudos on an activity and returns
/// the resulting state.
suspend fun toggleKudos(id: String): KudosResult =
    call { s.toggleKudos(id) }

/// listComments returns the comments on an activity.
suspend fun listComments(id: String): List<Comment> =
    call { s.listComments(id) }

/// addComment posts a comment on an activity; body is the new comment's text.
suspend fun addComment(id: String, body: String): IDResponse =
    call { s.addComment(id, BodyPayload(body)) }

/// deleteComment deletes the comment with the given id.
suspend fun deleteComment(id: String): Ack =
    call { s.deleteComment(id) }

/// notifications fetches the current user's notifications feed.
suspend fun notifications(): NotificationFeed =
    call { s.notifications() }

/// notificationsUnread fetches only the unread count — for callers that only
/// need the badge number, not the full feed.
suspend fun notificationsUnread(): Int =
    call { s.notificationsUnread().unread }

/// markNotificationsRead marks the current user's notifications read.
suspend fun markNotificationsRead(): Ack =
    call { s.markNotificationsRead() }

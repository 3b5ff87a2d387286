package net.dalbetra.sandzakoutdoor.data

class Repo(private val s: ApiService) {

    // ------- Conversations & messages -------
    suspend fun conversations(): List<Conversation> = call { s.conversations() }
    suspend fun thread(username: String): List<Message> = call { s.thread(username) }
    suspend fun sendMessage(username: String, body: String): Message =
        call { s.sendMessage(username, BodyPayload(body)) }

    /**
     * Empty gender or sport strings are sent as null, so an empty UI selection means no filter
     * rather than matching an empty value; period is always passed through unchanged.
     */
    suspend fun leaderboard(period: String, gender: String?, sport: String?): List<LeaderRow> =
        call { s.leaderboard(period, gender?.takeIf { it.isNotEmpty() }, sport?.takeIf { it.isNotEmpty() }) }

    /**
     * Only gender and birth year are named here; the other UpdateMePayload fields keep their
     * defaults, so this call shares the updateMe endpoint with the profile and avatar updates
     * below.
     */
    suspend fun updateMe(gender: String?, birthYear: Int?): Ack =
        call { s.updateMe(UpdateMePayload(gender = gender, birthYear = birthYear)) }

    /** Update the display name and bio; the other profile fields are left out of the payload. */
    suspend fun updateProfile(displayName: String?, bio: String?): Ack =
        call { s.updateMe(UpdateMePayload(displayName = displayName, bio = bio)) }

    /** Set the avatar URL. */
    suspend fun updateAvatar(url: String?): Ack =
        call { s.updateMe(UpdateMePayload(avatarUrl = url)) }

    /** Remove the avatar by sending an empty avatar URL. */
    suspend fun removeAvatar(): Ack =
        call { s.updateMe(UpdateMePayload(avatarUrl = "")) }

    // ------- Segments -------
    /** Segments for a sport; an empty sport is sent as no filter. */
    suspend fun listSegments(sport: String?): List<Segment> =
        call { s.listSegments(sport?.takeIf { it.isNotEmpty() }) }

    /** Details of a single segment. */
    suspend fun getSegment(id: String): SegmentDetail = call { s.getSegment(id) }

    /** Efforts on a segment, optionally filtered by gender and bike type; empty filters are sent as no filter. */
    suspend fun segmentLeaderboard(id: String, gender: String?, bikeType: String? = null): List<EffortRow> =
        call { s.segmentLeaderboard(id, gender?.takeIf { it.isNotEmpty() }, bikeType?.takeIf { it.isNotEmpty() }) }

}

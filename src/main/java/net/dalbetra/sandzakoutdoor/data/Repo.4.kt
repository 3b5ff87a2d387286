package net.dalbetra.sandzakoutdoor.data

/**
 * Every method routes its request through call, so all responses share one handling path.
 */
class Repo(
    private val apiService: ApiService,
) {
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
}

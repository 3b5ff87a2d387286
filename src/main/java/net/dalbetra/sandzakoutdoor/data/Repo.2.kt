package net.dalbetra.sandzakoutdoor.data

import android.content.Context

import java.io.IOException

import net.dalbetra.sandzakoutdoor.R

import retrofit2.HttpException

/** Owns the [ApiService] and the bearer token, and translates errors into [ApiException]. */
class Repo(ctx: Context) {
    private val tokenStore = TokenStore(ctx)
    private val appCtx = ctx.applicationContext
    private val apiService = ApiClient.build(appCtx) { tokenStore.read() }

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
     * sends none). `persist` is pinned to `"new"` here.
     */
    suspend fun createActivity(p: CreateActivityPayload): String = call {
            apiService.createActivity(
                p.copy(
                    persist = "new",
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
        // An empty mode becomes null, so no persist value is sent.
        val payload = p.copy(
            persist = mode.takeIf { it.isNotEmpty() },
            existingId = targetId,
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

}

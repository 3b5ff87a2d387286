package net.dalbetra.sandzakoutdoor.data

import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import retrofit2.HttpException
import java.io.IOException

class Repo(
    private val s: ApiService,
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

    suspend fun appVersion(): AppVersionInfo = call { s.appVersion("android") }

    // -------------------------------- auth ------------------------------------

    suspend fun register(
        email: String,
        username: String,
        displayName: String,
        password: String,
    ): AuthResponse = call {
        s.register(RegisterPayload(email, username, displayName, password))
    }

    suspend fun login(email: String, password: String): AuthResponse = call {
        s.login(LoginPayload(email, password))
    }

    suspend fun me(): Me = call { s.me() }

    suspend fun deleteMe(): Ack = call { s.deleteMe() }

    suspend fun myStats(year: Int? = null): MyStats = call { s.myStats(year) }

    /** Confirms the signed-in account's email with the emailed code. */
    suspend fun verifyEmail(code: String): VerifyResult =
        call { s.verifyEmail(VerifyCodePayload(code)) }

    /** Asks the server to send a fresh verification code to the signed-in account. */
    suspend fun resendVerification(): VerifyResult = call { s.resendVerification() }

    // ----------------------------- admin: Pro -----------------------------------

    /** All Pro features and their free-for-all state. */
    suspend fun getProFlags(): Map<String, Boolean> = call { s.getProFlags().features }

    /** Flip one Pro feature — free for everyone (true) or Pro-required (false). */
    suspend fun setProFlag(feature: String, freeForAll: Boolean): Ack =
        call { s.setProFlag(feature, ProFlagPayload(freeForAll)) }

}

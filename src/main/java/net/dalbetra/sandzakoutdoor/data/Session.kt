package net.dalbetra.sandzakoutdoor.data

import android.content.Context

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the logged-in session and the JWT, persisted *encrypted* at rest (EncryptedSharedPreferences:
 * AES-GCM values + AES-SIV keys, key in the Android Keystore). Also seeds [ApiClient] with the token on startup.
 */
class Session(context: Context) {
    /**
     * The master key and encrypted prefs are built in the constructor, so creating a Session
     * touches the Android Keystore and reads the "auth" file at once.
     */
    private val prefs = run {
        val key = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(
            context, "auth", key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    private val _user = MutableStateFlow<UserBrief?>(null)
    val user: StateFlow<UserBrief?> = _user.asStateFlow()
    private val _authed = MutableStateFlow(false)
    val authed: StateFlow<Boolean> = _authed.asStateFlow()

    // Email verification state. Default true; set false after registering or when the server reports
    // the address as unverified.
    private val _emailVerified = MutableStateFlow(true)
    val emailVerified: StateFlow<Boolean> = _emailVerified.asStateFlow()
    private val _email = MutableStateFlow<String?>(null)
    val email: StateFlow<String?> = _email.asStateFlow()
    // Profile gender from the server; null when unknown.
    private val _gender = MutableStateFlow<String?>(null)
    val gender: StateFlow<String?> = _gender.asStateFlow()

    // Staff role from the server: "user" | "editor" | "admin" | "superadmin".
    // Updated in [refreshVerification]; reset to "user" on logout.
    private val _role = MutableStateFlow("user")
    val role: StateFlow<String> = _role.asStateFlow()

    // Avatar URL from the server (null = none). Updated in [refreshVerification].
    private val _avatarUrl = MutableStateFlow<String?>(null)
    val avatarUrl: StateFlow<String?> = _avatarUrl.asStateFlow()

    // Pro feature flags from the server ({ feature: allowed }). Empty on logout.
    private val _proFeatures = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val proFeatures: StateFlow<Map<String, Boolean>> = _proFeatures.asStateFlow()

    /** True for the moderation staff (editor/admin/superadmin). */
    val isModerator: Boolean get() = role.value in listOf("editor", "admin", "superadmin")

    /** True only for the superadmin. */
    val isSuperadmin: Boolean get() = role.value == "superadmin"

    /** Whether [feature] is allowed: staff always are; otherwise allowed unless the flags explicitly deny it. */
    fun can(feature: String): Boolean = when {
        // Staff skip the flag map entirely. For everyone else a missing key means allowed, so an
        // empty map (logged out or never fetched) allows every feature.
        isModerator -> true
        else -> _proFeatures.value[feature] ?: true
    }

    init {
        // Nothing else is restored unless a JWT is stored. Avatar URL and pro flags are never
        // persisted, so they stay null and empty until refreshVerification succeeds.
        prefs.getString(KEY_JWT, null)?.let { token ->
            ApiClient.setToken(token)
            _authed.value = true
            _emailVerified.value = prefs.getBoolean(KEY_EMAIL_VERIFIED, true)
            _email.value = prefs.getString(KEY_EMAIL, null)
            _gender.value = prefs.getString(KEY_GENDER, null)
            _role.value = prefs.getString(KEY_ROLE, "user") ?: "user"
            // Restore the cached profile.
            prefs.getString(KEY_USER, null)?.let { cached ->
                runCatching { ApiClient.json.decodeFromString<UserBrief>(cached) }.getOrNull()?.let { _user.value = it }
            }
        }
    }

    suspend fun login(email: String, password: String) {
        // storeAuth() stores the token first, so the me() call inside refreshVerification is sent
        // authenticated.
        storeAuth(ApiClient.repo.login(email, password))
        refreshVerification() // also picks up the role
    }

    // UI-test hook: skips the email-verification gate.
    var uiTestBypass: Boolean = false

    suspend fun register(email: String, username: String, displayName: String, password: String) {
        storeAuth(ApiClient.repo.register(email, username, displayName, password))
        _email.value = email
        // Email is set before setVerified because setVerified persists whatever email is current.
        setVerified(uiTestBypass) // a fresh account is unverified unless the UI-test bypass is on
    }

    /** Re-fetch the profile and verification state from the server. */
    suspend fun refreshVerification() {
        // Any failure, whether network or decode, returns early and leaves every field as it was.
        val me = runCatching { ApiClient.repo.me() }.getOrNull() ?: return
        _email.value = me.email
        _gender.value = me.gender
        _role.value = me.role
        _avatarUrl.value = me.avatarUrl
        _proFeatures.value = me.proFeatures
        // A null gender passed to putString removes that key rather than storing a value.
        prefs.edit().putString(KEY_GENDER, me.gender).putString(KEY_ROLE, me.role).apply()
        setVerified(uiTestBypass || me.emailVerified) // UI-test hook skips the email-verify gate only
    }

    fun markEmailVerified() = setVerified(true)

    private fun setVerified(v: Boolean) {
        _emailVerified.value = v
        // The inner apply is Kotlin's scope function on the editor, and the trailing apply()
        // commits asynchronously. Email is written only when known.
        prefs.edit().putBoolean(KEY_EMAIL_VERIFIED, v).apply { _email.value?.let { putString(KEY_EMAIL, it) } }.apply()
    }

    fun logout() {
        // The token is cleared first, so no later request carries the old credentials.
        ApiClient.setToken(null)
        _user.value = null
        _authed.value = false
        _emailVerified.value = true
        _email.value = null
        _gender.value = null
        _role.value = "user"
        _avatarUrl.value = null
        _proFeatures.value = emptyMap()
        // Every persisted key is removed, so a restart after logout restores nothing.
        prefs.edit().remove(KEY_JWT).remove(KEY_USER).remove(KEY_EMAIL_VERIFIED).remove(KEY_EMAIL)
            .remove(KEY_GENDER).remove(KEY_ROLE).apply()
    }

    /** Keeps the token and the user of a successful sign-in, in memory and in the prefs. */
    private fun storeAuth(resp: AuthResponse) {
        ApiClient.setToken(resp.token)
        _user.value = resp.user
        _authed.value = true
        prefs.edit().putString(KEY_JWT, resp.token).putString(KEY_USER, ApiClient.json.encodeToString(resp.user)).apply()
    }

    private companion object {
        const val KEY_JWT = "jwt"
        const val KEY_USER = "user"
        const val KEY_EMAIL_VERIFIED = "email_verified"
        const val KEY_EMAIL = "email"
        const val KEY_GENDER = "gender"
        const val KEY_ROLE = "role"
    }
}

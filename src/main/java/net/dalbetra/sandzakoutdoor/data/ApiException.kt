package net.dalbetra.sandzakoutdoor.data

/**
 * A failed API call with a message for the user. [code] is the HTTP status (null for a network
 * failure); [serverMessage] is the server's own text, null when [message] is a local fallback.
 */
class ApiException(
    message: String,
    val code: Int? = null,
    val serverMessage: String? = null,
) : Exception(message) {
    /** The server refused a Pro feature this user may not use. */
    fun isProRequired(): Boolean = code == 403
}

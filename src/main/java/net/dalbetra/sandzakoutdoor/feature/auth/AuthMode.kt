package net.dalbetra.sandzakoutdoor.feature.auth

/**
 * The two modes of the sign-in screen.
 */
internal enum class AuthMode { LOGIN, REGISTER }

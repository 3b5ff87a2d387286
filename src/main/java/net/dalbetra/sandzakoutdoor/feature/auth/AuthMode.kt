package net.dalbetra.sandzakoutdoor.feature.auth

/**
 * File-private, so only code in this file can name these modes.
 */
private enum class AuthMode { LOGIN, REGISTER }

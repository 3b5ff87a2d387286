package net.dalbetra.sandzakoutdoor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Comment
import androidx.compose.material.icons.filled.ArrowOutward
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Dedicated icon accessors for activity interactions, so call sites can use semantic names
 * instead of plucking arbitrary [Icons.Default] members.
 */
object AppIcons {
    /** Hands-clap "kudos" icons: filled and outlined variants. */
    val kudos: ImageVector by lazy { handsClapIcon(filled = true) }
    /**
     * Both are lazy, so the path strings are parsed only on first access and not when AppIcons is
     * initialised. After that, every read returns the same cached ImageVector, unlike
     * handsClapIcon, which rebuilds it on each call.
     */
    val kudosOutline: ImageVector by lazy { handsClapIcon(filled = false) }

    /** Speech-bubble comment list. AutoMirrored picks the LTR variant; consumers in
     *  RTL layouts get the appropriate mirror automatically. */
    val comment: ImageVector = Icons.AutoMirrored.Filled.Comment

    /** Distinct chat glyph for direct messages — visually separate from [comment]. */
    val chat: ImageVector = Icons.AutoMirrored.Filled.Chat

    /** Filled bookmark for "you've saved this" state, outlined for the unsaved state. */
    val bookmark: ImageVector = Icons.Filled.Bookmark
    val bookmarkOutline: ImageVector = Icons.Filled.BookmarkBorder

    /** Outward arrow for routes. */
    val route: ImageVector = Icons.Filled.ArrowOutward
}

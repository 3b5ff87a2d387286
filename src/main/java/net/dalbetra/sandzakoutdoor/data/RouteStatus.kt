package net.dalbetra.sandzakoutdoor.data

import net.dalbetra.sandzakoutdoor.R

/**
 * Route lifecycle status, with its raw stored value and display label.
 */
enum class RouteStatus(val raw: String, @androidx.annotation.StringRes val labelRes: Int) {
    PRIVATE("private", R.string.route_status_private),
    PENDING("pending", R.string.route_status_pending),
    APPROVED("approved", R.string.route_status_approved),
    REJECTED("rejected", R.string.route_status_rejected);

    companion object {
        /**
         * Matching is exact and case-sensitive; null or an unknown value gives null, not a default
         * status.
         */
        fun from(raw: String?) = entries.firstOrNull { it.raw == raw }
    }
}

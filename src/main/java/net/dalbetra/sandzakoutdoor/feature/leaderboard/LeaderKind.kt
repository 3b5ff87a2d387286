package net.dalbetra.sandzakoutdoor.feature.leaderboard

/** Koji tip ljestvice se prikazuje. */
enum class LeaderKind { SEGMENTS, ROUTES }

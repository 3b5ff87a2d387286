/*
 * Sealed result of one import: a created or merged record's id, or a duplicate holding its
 * candidate.
 */
package net.dalbetra.sandzakoutdoor.data

sealed class ImportOutcome {
    data class Created(val id: String) : ImportOutcome()
    data class Duplicate(val candidate: ImportCandidate) : ImportOutcome()
    data class Merged(val id: String) : ImportOutcome()
}

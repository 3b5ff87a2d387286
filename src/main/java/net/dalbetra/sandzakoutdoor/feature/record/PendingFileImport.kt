package net.dalbetra.sandzakoutdoor.feature.record

/**
 * A picked file's bytes together with its name, MIME type and sport.
 */
data class PendingFileImport(
    val bytes: ByteArray,
    val filename: String,
    val mime: String,
    val sport: String,
) {
    /** Compares the bytes by content, as [hashCode] hashes them. */
    override fun equals(other: Any?): Boolean = other is PendingFileImport && bytes.contentEquals(other.bytes) &&
        filename == other.filename && mime == other.mime && sport == other.sport

    /**
     * Hashes the bytes by content, since a ByteArray's own hashCode is identity-based.
     */
    override fun hashCode(): Int {
        var r = bytes.contentHashCode()
        r = 31 * r + filename.hashCode()
        r = 31 * r + mime.hashCode()
        r = 31 * r + sport.hashCode()
        return r
    }
}

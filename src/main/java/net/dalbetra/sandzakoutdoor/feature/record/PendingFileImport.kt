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

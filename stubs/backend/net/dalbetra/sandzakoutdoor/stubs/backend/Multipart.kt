/*
 * Splits a multipart/form-data body on its boundary into parts keyed by name; if a name repeats,
 * the last part is kept.
 */
package net.dalbetra.sandzakoutdoor.stubs.backend

/** One part of a multipart/form-data body. */
class Part(val filename: String?, val type: String?, val data: ByteArray) {
    val text: String get() = String(data)
}

/** Splits a multipart/form-data body into its named parts. */
object Multipart {
    fun parse(contentType: String, body: ByteArray): Map<String, Part> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
            ?: throw HttpError(400, "Expected a multipart form.")
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so offsets match the bytes
        val out = LinkedHashMap<String, Part>()
        for (chunk in text.split("--$boundary").drop(1)) {
            if (chunk.startsWith("--")) break
            val headEnd = chunk.indexOf("\r\n\r\n")
            if (headEnd < 0) continue
            val head = chunk.substring(0, headEnd)
            val data = chunk.substring(headEnd + 4).removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1)
            out[name] = Part(filename, type, data.toByteArray(Charsets.ISO_8859_1))
        }
        return out
    }
}

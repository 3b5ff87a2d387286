/*
 * Converts a route geometry between its JSON object form and TrackGeoJSON by going through a
 * JsonElement tree by hand instead of generated field code. It therefore works only with a JSON
 * decoder and encoder: any other format fails at the cast.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A GeoJSON geometry: a LineString becomes one line, a MultiLineString one line per part.
 * Coordinates stay [lng, lat, ele?].
 */
object TrackGeoJSONSerializer : KSerializer<TrackGeoJSON> {
    /**
     * The descriptor is borrowed from JsonElement because the coordinate nesting depends on the
     * type string, so no fixed class shape describes it.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): TrackGeoJSON {
        val obj = (decoder as JsonDecoder).decodeJsonElement().jsonObject
        // A missing "type" is read as LineString. A missing "coordinates" becomes an empty array,
        // which yields one empty line rather than no lines.
        val type = obj["type"]?.jsonPrimitive?.content ?: "LineString"
        val coords = obj["coordinates"]?.jsonArray ?: JsonArray(emptyList())
        fun line(a: JsonElement) = a.jsonArray.map { p -> p.jsonArray.map { it.jsonPrimitive.double } }
        // Any type string other than MultiLineString is read as a single line of points and kept
        // as given in the result.
        val lines = if (type == "MultiLineString") coords.map(::line) else listOf(line(coords))
        return TrackGeoJSON(type, lines)
    }

    /**
     * Writing is not a mirror of reading: for any type but MultiLineString, all lines are
     * flattened into one. For example, lines [[a,b],[c]] under "LineString" are written as
     * coordinates [a,b,c].
     */
    override fun serialize(encoder: Encoder, value: TrackGeoJSON) {
        fun line(l: List<List<Double>>) = JsonArray(l.map { p -> JsonArray(p.map(::JsonPrimitive)) })
        val coords = if (value.type == "MultiLineString") JsonArray(value.lines.map(::line))
        else line(value.lines.flatten())
        (encoder as JsonEncoder).encodeJsonElement(
            JsonObject(mapOf("type" to JsonPrimitive(value.type), "coordinates" to coords)),
        )
    }
}

/*
 * Converts org.json objects into plain Kotlin maps and lists, recursively, and reads an annotation
 * object reference's kind, size and hash.
 */
package convert

import org.json.JSONArray
import org.json.JSONObject

/** Nested objects become maps and arrays lists; JSON null becomes null. */
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { plain(get(it)) }

/**
 * JSONObject.NULL is org.json's marker for a null member; other scalars pass through unchanged.
 */
private fun plain(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONObject -> value.toMap()
    is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
    else -> value
}

/** An annotation object reference as its (kind, size, hash) triple. */
fun Map<String, Any?>.toObjectReference(): Triple<Any?, Any?, Any?> = Triple(this["kind"], this["size"], this["hash"])

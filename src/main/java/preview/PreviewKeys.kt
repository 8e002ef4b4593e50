/*
 * Reads an object preview's kind, size and hash out of a map, and converts a JSON object to a map.
 */
package preview

import convert.toMap
import org.json.JSONObject

/** The annotation-object reference an object preview shows: kind, size and hash. */
object PreviewKeys {
    /**
     * Each entry is cast directly, so a missing or mistyped kind, size or hash throws instead of
     * taking a default.
     */
    fun parse(keys: Map<*, *>): Triple<Number, Number, String> =
        Triple(keys["kind"] as Number, keys["size"] as Number, keys["hash"] as String)

    fun toMap(root: JSONObject): Map<String, Any?> = root.toMap()
}

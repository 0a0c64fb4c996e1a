/*
 * Reads, writes and timestamps one typed value kept as JSON text under a fixed key, using the
 * given serializer to decode and encode it.
 */
package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.Attributes.Key
import ai.grazie.utils.attributes.Attributes.Value
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.KSerializer

public class AttributeCustomProxy<T : Any>(val key: Key.Json, val serializer: KSerializer<T>) {
  /**
   * Null when the key has no JSON entry.
   */
  public fun get(attributes: Attributes): T? =
    attributes.getJson(key)?.value?.let { JSON.Default.parse(serializer, it) }

  public fun time(attributes: Attributes): Timestamp? = attributes[key]?.modified

  /**
   * The encoded value replaces any earlier entry; keep the returned attributes.
   */
  public fun set(value: T, attributes: Attributes): Attributes =
    attributes.put(key, Value.Json(JSON.Default.string(serializer, value)))
}

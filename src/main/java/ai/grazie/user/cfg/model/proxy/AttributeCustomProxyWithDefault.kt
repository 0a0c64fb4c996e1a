/*
 * Works like the nullable JSON proxy, decoding and encoding through the serializer, but reads fall
 * back to a fixed default, so get never returns null.
 */
package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.Attributes.Key
import ai.grazie.utils.attributes.Attributes.Value
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.KSerializer

public class AttributeCustomProxyWithDefault<T : Any>(val key: Key.Json,
                                                      val default: T,
                                                      val serializer: KSerializer<T>) {
  /**
   * The default is used only when the key has no JSON entry, so a stored value equal to the
   * default cannot be told apart from an unset one.
   */
  public fun get(attributes: Attributes): T =
    attributes.getJson(key)?.value?.let { JSON.Default.parse(serializer, it) } ?: default

  /**
   * Null when unset, even though get then reports the default.
   */
  public fun time(attributes: Attributes): Timestamp? = attributes[key]?.modified

  public fun set(value: T, attributes: Attributes): Attributes =
    attributes.put(key, Value.Json(JSON.Default.string(serializer, value)))
}

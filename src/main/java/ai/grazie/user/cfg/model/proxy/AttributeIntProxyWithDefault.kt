/*
 * Keeps an Int in a double-valued attribute and reads it back, falling back to a default when the
 * key holds no double.
 */
package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.Attributes.Key
import ai.grazie.utils.attributes.Attributes.Value
import ai.grazie.utils.mpp.time.Timestamp

public class AttributeIntProxyWithDefault(val key: Key.Double,
                                          val default: Int) {
  /**
   * toInt truncates toward zero, so a stored 2.9 reads as 2; values written by set round-trip
   * exactly.
   */
  public fun get(attributes: Attributes): Int = attributes.getDouble(key)?.value?.toInt() ?: default

  public fun time(attributes: Attributes): Timestamp? = attributes[key]?.modified

  public fun set(value: Int, attributes: Attributes): Attributes =
    attributes.put(key, Value.Double(value.toDouble()))
}

/*
 * Stores any value through the wrap and unwrap conversions for the key's kind, returning a default
 * when nothing is stored.
 */
package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.Attributes.Key
import ai.grazie.utils.mpp.time.Timestamp

public class AttributeProxyWithDefault<T>(val key: Key,
                                          val default: T) {
  /**
   * The cast to T is unchecked; a null unwrap result also yields the default.
   */
  @Suppress("UNCHECKED_CAST")
  public fun get(attributes: Attributes): T = attributes[key]?.let { Attributes.unwrap(key, it) } as T? ?: default

  public fun time(attributes: Attributes): Timestamp? = attributes[key]?.modified

  /**
   * Wraps by the key's kind; returns the updated attributes.
   */
  public fun set(value: T, attributes: Attributes): Attributes = attributes.put(key, Attributes.wrap(value, key))
}

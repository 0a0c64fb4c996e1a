/*
 * Pairs a placeholder-to-value map with the converter that turns each value into its inserted
 * text.
 */
package com.intellij.ml.llm.core.models.openai

data class InjectedItems<T : Any>(val items: Map<String, T> = emptyMap(),
                                  val toString: (T) -> String = Any::toString) {

  fun getItem(s: String) = items[s]?.let { toString(it) }

  /**
   * Rebuilt on each access; every Entry carries the shared converter.
   */
  val placeholderToEntryMap: Map<String, Entry<T>>
    get() = items.entries.associate { (placeholder, item) ->
      placeholder to Entry(placeholder, item, toString)
    }

  companion object {
    fun <T : Any> create(entry: Entry<T>) = InjectedItems(mapOf(entry.placeholder to entry.item),
                                                          entry.toString)
  }
}

/*
 * Pairs a placeholder string with an item, rendering the item through a replaceable formatter.
 */
package com.intellij.ml.llm.core.models.openai

data class Entry<T : Any>(val placeholder: String, val item: T, val toString: (T) -> String = { it.toString() }) {
    // Output comes only from the formatter applied to item, never from placeholder.
    override fun toString(): String = toString.invoke(item)
}

// Stand-in for the host platform's Plow: a lazy sequence over a producer that feeds a Processor and stops when it says so.
package com.intellij.util

class Plow<T> private constructor(private val producingFunction: (Processor<T>) -> Boolean) {
  /** The values the function gives, kept as [Plow] until read. */
  fun <R : Any> mapNotNull(transform: (T) -> R?): Plow<R> =
    Plow { processor -> producingFunction(Processor { value -> transform(value)?.let { processor.process(it) } ?: true }) }

  /** The first value that meets the predicate (producing stops there), or null. */
  fun find(predicate: (T) -> Boolean): T? {
    var found: T? = null
    producingFunction(Processor { value -> if (predicate(value)) { found = value; false } else true })
    return found
  }

  companion object {
    @JvmStatic
    fun <T> of(producingFunction: (Processor<T>) -> Boolean): Plow<T> = Plow(producingFunction)
  }
}

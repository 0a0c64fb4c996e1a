// Stand-in for the host platform's UI DSL MutableProperty: a value a bound component reads and writes.
package com.intellij.ui.dsl.builder

interface MutableProperty<T> {
  fun get(): T

  fun set(value: T)
}

/** A property read through [getter] and written through [setter]. */
fun <T> MutableProperty(getter: () -> T, setter: (value: T) -> Unit): MutableProperty<T> {
  return object : MutableProperty<T> {
    override fun get(): T = getter()

    override fun set(value: T) = setter(value)
  }
}

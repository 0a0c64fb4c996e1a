// Stand-in for the host platform's UI DSL MutableProperty: a value a bound component reads and writes.
package com.intellij.ui.dsl.builder

interface MutableProperty<T> {
  fun get(): T

  fun set(value: T)
}

// Stand-in for the host platform's AbstractObservableProperty: keeps the listeners and tells them of changes.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

abstract class AbstractObservableProperty<T> : ObservableProperty<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  protected fun fireChangeEvent(value: T) {
    listeners.forEach { it(value) }
  }

  override fun afterChange(listener: (T) -> Unit) {
    listeners.add(listener)
  }
}

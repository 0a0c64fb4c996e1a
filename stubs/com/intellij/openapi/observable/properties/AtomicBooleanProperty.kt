// Stand-in for the host platform's AtomicBooleanProperty: an observable boolean kept in an atomic flag.
package com.intellij.openapi.observable.properties

import java.util.concurrent.atomic.AtomicBoolean

class AtomicBooleanProperty(initial: Boolean) : AbstractObservableProperty<Boolean>(), ObservableMutableProperty<Boolean> {
  private val value = AtomicBoolean(initial)

  override fun get(): Boolean = value.get()

  override fun set(value: Boolean) {
    this.value.set(value)
    fireChangeEvent(value)
  }
}

// Stand-in for the host platform's AtomicProperty: an observable value kept in an atomic reference; it can back a delegated property.
package com.intellij.openapi.observable.properties

import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KProperty

class AtomicProperty<T>(initial: T) : AbstractObservableProperty<T>(), ObservableMutableProperty<T> {
  private val value = AtomicReference(initial)

  override fun get(): T = value.get()

  override fun set(value: T) {
    this.value.set(value)
    fireChangeEvent(value)
  }

  operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
}

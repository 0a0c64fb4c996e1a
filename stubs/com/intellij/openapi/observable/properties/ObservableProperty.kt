// Stand-in for the host platform's ObservableProperty: a value whose changes can be listened to.
package com.intellij.openapi.observable.properties

interface ObservableProperty<T> {
  fun get(): T

  /**
   * Calls the listener with each new value.
   */
  fun afterChange(listener: (T) -> Unit)
}

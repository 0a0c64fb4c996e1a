// Stand-in for the host platform's ObservableProperty: a value whose changes can be listened to.
package com.intellij.openapi.observable.properties

interface ObservableProperty<T> {
  fun get(): T

  /**
   * Calls the listener with each new value.
   */
  fun afterChange(listener: (T) -> Unit)

  /**
   * Calls the listener with each new value until the disposable is disposed.
   */
  fun afterChange(parentDisposable: com.intellij.openapi.Disposable?, listener: (T) -> Unit) {
    var active = true
    afterChange { if (active) listener(it) }
    if (parentDisposable != null) com.intellij.openapi.util.Disposer.register(parentDisposable) { active = false }
  }
}

package com.intellij.docker.utils

import com.intellij.openapi.observable.properties.AbstractObservableProperty

/**
 * A property whose value is the predicate's; notifyObservers tells the listeners its current value.
 */
class PredicateObservableProperty(private val predicate: () -> Boolean) : AbstractObservableProperty<Boolean>() {
  override fun get(): Boolean = predicate()

  fun notifyObservers() {
    fireChangeEvent(get())
  }
}

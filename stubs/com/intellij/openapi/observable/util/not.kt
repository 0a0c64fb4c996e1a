// Stand-in for the host platform's observable-property operators (not).
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableProperty

/** The negation of a boolean property, following its changes. */
operator fun ObservableProperty<Boolean>.not(): ObservableProperty<Boolean> {
  val property = this
  return object : ObservableProperty<Boolean> {
    override fun get(): Boolean = !property.get()

    override fun afterChange(listener: (Boolean) -> Unit) = property.afterChange { listener(!it) }
  }
}

/*
 * Wraps a mutable collection so that removing an element also disposes it. The wrapper is
 * registered under the given parent, and disposing it disposes every remaining element and empties
 * the collection.
 */
package com.intellij.docker

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

internal class DisposeOnRemoveCollection<V : Disposable>(private val delegate: MutableCollection<V>, parent: Disposable)
  : MutableCollection<V> by delegate, Disposable {
  init {
    Disposer.register(parent, this)
  }

  override fun remove(element: V): Boolean {
    val it = delegate.remove(element)
    Disposer.dispose(element)
    return it
  }

  override fun dispose() {
    val it = iterator()
    while (it.hasNext()) {
      Disposer.dispose(it.next())
    }
    clear()
  }
}

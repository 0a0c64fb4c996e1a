/*
 * Wraps a mutable map so that values replaced by put or taken out by remove are disposed, while
 * removeWithoutDisposing hands a value back undisposed. Disposing the wrapper, registered under
 * the parent, disposes all values and clears the map.
 */
package com.intellij.docker

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

internal class DisposeOnRemoveMap<K, V : Disposable>(private val delegate: MutableMap<K, V>, parent: Disposable)
  : MutableMap<K, V> by delegate, Disposable {
  init {
    Disposer.register(parent, this)
  }

  override fun get(key: K): V? = delegate[key]

  /**
   * The returned previous value has already been disposed, so callers must not reuse it.
   */
  override fun put(key: K, value: V): V? {
    val disposable = delegate.put(key, value)
    disposable?.let { Disposer.dispose(it) }
    return disposable
  }

  fun removeWithoutDisposing(key: K): V? {
    return delegate.remove(key)
  }

  override fun remove(key: K): V? {
    val disposable = delegate.remove(key)
    disposable?.let { Disposer.dispose(it) }
    return disposable
  }

  override fun dispose() {
    val it = values.iterator()
    while (it.hasNext()) {
      Disposer.dispose(it.next())
    }
    clear()
  }
}

// Stand-in for the host platform's observable utilities on Disposable (whenDisposed).
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

/** Runs [listener] once this disposable is disposed. */
fun Disposable.whenDisposed(listener: () -> Unit) {
  Disposer.register(this, Disposable { listener() })
}

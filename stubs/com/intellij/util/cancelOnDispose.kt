// Stand-in for the host platform's Job.cancelOnDispose: cancels the job when the disposable is disposed, and forgets it when the job ends.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.Job

fun Job.cancelOnDispose(disposable: Disposable) {
  val child = Disposable { cancel() }
  Disposer.register(disposable, child)
  invokeOnCompletion { Disposer.dispose(child) }
}

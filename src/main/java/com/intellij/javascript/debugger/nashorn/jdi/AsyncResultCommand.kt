package com.intellij.javascript.debugger.nashorn.jdi

import com.intellij.debugger.engine.events.DebuggerCommandImpl
import org.jetbrains.concurrency.AsyncPromise

/**
 * A debugger manager thread command that completes the promise itself; whatever it throws rejects the promise.
 */
abstract class AsyncResultCommand<T>(private val promise: AsyncPromise<T>) : DebuggerCommandImpl() {
  @Throws(Exception::class)
  protected abstract fun doAction()

  override fun action() {
    try {
      doAction()
    }
    catch (e: Exception) {
      promise.setError(e)
    }
  }
}

package com.intellij.javascript.debugger.console

import org.jetbrains.concurrency.Promise

/**
 * An entry whose final form comes later: [placeholder] is printed first, then replaced by what [promise] resolves to. Once the
 * promise has resolved, the resolved entry is printed at once.
 */
class DeferredEntity(private val promise: Promise<out PrintableEntity?>, private val placeholder: PrintableEntity) : PrintableEntity(placeholder.text, placeholder.contentType) {
  override val JSType: String
    get() = placeholder.JSType

  /** The entry to print now, and whether it is only the placeholder. */
  fun get(): Pair<PrintableEntity, Boolean> {
    if (promise.isSucceeded) {
      promise.blockingGet(0)?.let { return Pair(it, false) }
    }
    return Pair(placeholder, true)
  }

  fun getPromise(): Promise<out PrintableEntity?> = promise
}

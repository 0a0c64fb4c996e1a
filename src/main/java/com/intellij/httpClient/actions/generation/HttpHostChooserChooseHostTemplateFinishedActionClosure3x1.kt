/*
 * Resumes the waiting coroutine with true when the template finished normally and false when it
 * was broken off.
 */
package com.intellij.httpClient.actions.generation

import java.util.function.Consumer
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class HttpHostChooserChooseHostTemplateFinishedActionClosure3x1(private val cont: CancellableContinuation<Boolean>) : Consumer<Boolean> {
  override fun accept(brokenOff: Boolean) {
    cont.resume(!brokenOff)
  }
}

/*
 * Resumes a suspended continuation with a Boolean parsed from the string it receives.
 */
package com.intellij.javascript.debugger.console

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class WebConsoleHistoryViewFindTextClosure2x1x1(private val cont: Continuation<Boolean>) : Function1<String, Unit> {
  override fun invoke(p1: String) {
    // toBoolean gives true only for "true", in any letter case; every other string resumes with
    // false.
    cont.resume(p1.toBoolean())
  }
}

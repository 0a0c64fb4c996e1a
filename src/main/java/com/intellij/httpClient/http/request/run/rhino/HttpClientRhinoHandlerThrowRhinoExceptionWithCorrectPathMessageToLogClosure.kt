/*
 * Turns one Rhino script stack element into a text line, so a stack trace can be joined into a log
 * message.
 */
package com.intellij.httpClient.http.request.run.rhino

import org.mozilla.javascript.ScriptStackElement

/**
 * One stack line: `at file:line (function)`.
 */
internal object HttpClientRhinoHandlerThrowRhinoExceptionWithCorrectPathMessageToLogClosure : (ScriptStackElement) -> CharSequence {
  override fun invoke(element: ScriptStackElement): CharSequence = buildString {
    append("at ").append(element.fileName).append(':').append(element.lineNumber)
    // An element with no function name ends after its line number, e.g. "at a.js:3".
    if (element.functionName != null) append(" (").append(element.functionName).append(')')
  }
}

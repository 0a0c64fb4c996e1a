package com.intellij.httpClient.http.request.run.rhino

import org.mozilla.javascript.ErrorReporter
import org.mozilla.javascript.EvaluatorException

/**
 * Collects each syntax error, with its line shifted back by [scriptStartLine] to the user's
 * numbering; warnings and runtime errors go to the reporter that was there before.
 */
internal class HttpClientRhinoHandlerCompileScriptClosure1x1(
  private val current: ErrorReporter,
  private val compilationErrors: MutableList<HttpClientRhinoHandler.CompilationError>,
  private val scriptStartLine: Int,
) : ErrorReporter {
  override fun warning(message: String?, sourceName: String?, line: Int, lineSource: String?, lineOffset: Int) {
    current.warning(message, sourceName, line, lineSource, lineOffset)
  }

  override fun error(message: String?, sourceName: String?, line: Int, lineSource: String?, lineOffset: Int) {
    compilationErrors += HttpClientRhinoHandler.CompilationError(message.orEmpty(), line - scriptStartLine, lineOffset, lineSource,
                                                                 sourceName.orEmpty())
  }

  override fun runtimeError(message: String?, sourceName: String?, line: Int, lineSource: String?, lineOffset: Int): EvaluatorException =
    current.runtimeError(message, sourceName, line, lineSource, lineOffset)
}

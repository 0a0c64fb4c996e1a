/*
 * Runs a pre-request script before an HTTP request is sent and feeds the variables it produces
 * back into variable substitution. handle() creates a new script executor for each call and wraps
 * the run in "Pre-request" start and end markers on the optional printer. The elapsed time is
 * measured around the script only. The executor is closed in a finally block, so it is released
 * even when the script fails.
 */
package com.intellij.httpClient.http.request.run.preScript

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.openapi.vfs.VirtualFile

class HttpClientPreRequestHandler(
  private val jsScript: String,
  val substitutor: HttpRequestVariableSubstitutor,
  private val substitutorUpdater: HttpRequestVariableSubstitutorImpl.HttpRequestVariableSubstitutorUpdater,
  private val sourceFile: VirtualFile,
  private val sourceLineOffset: Int,
) {
  companion object {
    private const val SUITE_NAME = "Pre-request"
  }

  @Throws(ExecutionException::class)
  suspend fun handle(printer: HttpClientOutputPrinter?, requestInfo: HttpRunRequestInfo) {
    val executor = HttpClientPreScriptExecutor()
    printer?.printStart(SUITE_NAME)
    try {
      val start = System.currentTimeMillis()
      // If execute throws, the end marker is never printed and no variables are applied; the
      // exception still passes through the finally block.
      val newVars = executor.execute(
        jsScript,
        printer,
        HttpClientRequestElementsProvider(requestInfo.requestPointer, requestInfo.variableSubstitutor),
        HttpRequestGlobalContext.getInstance(requestInfo.requestPointer.project).global,
        sourceFile,
        sourceLineOffset
      )
      val time = System.currentTimeMillis() - start
      printer?.printEnd(SUITE_NAME, time)

      // Variables are pushed only after a successful run, so a failing script leaves the
      // substitutor unchanged.
      substitutorUpdater.setVariables(newVars)
    }
    finally {
      executor.close()
    }
  }
}

package com.intellij.httpClient.http.request.run.rhino

/**
 * Each compilation error is shown in full.
 */
internal object HttpClientRhinoHandlerCompileScriptMessageClosure : (HttpClientRhinoHandler.CompileError) -> CharSequence {
  override fun invoke(error: HttpClientRhinoHandler.CompileError): CharSequence = error.fullError
}

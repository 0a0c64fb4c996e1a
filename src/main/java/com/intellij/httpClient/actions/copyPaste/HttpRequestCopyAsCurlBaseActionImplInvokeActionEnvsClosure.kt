package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.psi.PsiFile

/**
 * Yields the environments a request of [containingFile] can be copied with: none, then each of
 * the environment files'.
 */
@Suppress("FunctionName")
internal fun HttpRequestCopyAsCurlBaseActionImplInvokeActionEnvsClosure(containingFile: PsiFile): suspend SequenceScope<Environment>.() -> Unit = {
  yield(Environment.NoEnvironment)
  yieldAll(HttpClientEnvironmentsProvider.provideEnvironments(containingFile).asList().map { Environment.FileEnvironment(it.name, it.variables) })
}

package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Where generated requests go and what happens to them afterwards (see [DefaultHttpRequestGenerationStrategy]).
 */
interface HttpRequestGenerationStrategy {
  /**
   * The .http file to append the requests to and its editor; null generates nothing.
   */
  suspend fun getFileAndEditor(project: Project): Pair<VirtualFile, Editor>?

  fun generationRequestMethodSubstitutionStrategy(generationRequest: HttpRequestUrlsGenerationRequest): MethodSubstitutionStrategy

  /**
   * Called after the requests of one generation request were appended, with their targets.
   */
  suspend fun processAfterGenerationRequestCompleted(
    generationRequest: HttpRequestUrlsGenerationRequest,
    requestTargets: Map<HttpRequestTarget, HttpRequestUrlPathInfo>,
    currentEditor: Editor,
  )

  /**
   * Called once with every request generated.
   */
  suspend fun processAllRequests(requests: List<HttpRequest>, currentEditor: Editor)
}

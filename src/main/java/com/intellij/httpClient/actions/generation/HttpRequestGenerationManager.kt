/*
 * Turns URL generation requests into HTTP request text and inserts it into request files. The
 * public entry logs how many URLs are generated. It then passes the list, with a default strategy,
 * to a method that launches a closure on the EDT under the default modality. generateRequests
 * writes each request into a buffer and records the offset where it starts. It then parses the
 * buffer into a dummy file and appends the parsed blocks to the target file, so buffer offsets
 * must match block offsets in the dummy file.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.refactoring.suggested.startOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HttpRequestGenerationManager(val project: Project) {

  internal fun generateRequestInHttpEditor(
    generationRequests: List<HttpRequestUrlsGenerationRequest>,
    strategy: HttpRequestGenerationStrategy
  ) {
    LOG.assertTrue(generationRequests.isNotEmpty())
    HttpClientCoroutinesService
      .getInstance(project)
      .scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement())
      .launch(
        block = HttpRequestGenerationManagerGenerateRequestInHttpEditorClosure(
          strategy = strategy,
          manager = this,
          generationRequests = generationRequests
        )
      )
  }

  fun generateRequestsInHttpEditor(generationRequests: List<HttpRequestUrlsGenerationRequest>) {
    // Logs the total URL count; for example, two requests with 3 and 2 URLs log 5.
    countStatistics(generationRequests)
    generateRequestInHttpEditor(generationRequests, DefaultHttpRequestGenerationStrategy)
  }

  // Builds the requests in a dummy file, appends their blocks to the existing file
  // and maps each appended request target to the url it was generated from
  internal fun generateRequests(
    generationRequest: HttpRequestUrlsGenerationRequest,
    existingPsiFile: HttpRequestPsiFile,
    methodSubstitutionStrategy: MethodSubstitutionStrategy
  ): Map<HttpRequestTarget, HttpRequestUrlPathInfo> {
    val lastElement = PsiTreeUtil.getDeepestLast(existingPsiFile)

    // An empty file needs no leading newline; otherwise one is added unless the file already ends
    // in whitespace that contains a line break.
    val needLineSeparator = lastElement != existingPsiFile
                            && (lastElement !is PsiWhiteSpace || !lastElement.getText().contains("\n"))

    // Maps the buffer offset where each request's text starts to its URL; a URL appears once for
    // each of its methods.
    val httpRequestInfo: MutableMap<Int, HttpRequestUrlPathInfo> = LinkedHashMap()
    val builder = StringBuilder()

    generationRequest.urls.forEachIndexed { index, url ->
      LOG.assertTrue(url.methods.isNotEmpty())
      @Suppress("RedundantIf") val needSeparator = if (index == 0 && lastElement.elementType == HttpRequestElementTypes.REQUEST_SEPARATOR) {
        false // the file already ends with a separator
      } else {
        true
      }

      // Each method yields its own request, so a URL with GET and POST becomes two blocks, each
      // preceded by the separator when one is needed.
      methodSubstitutionStrategy.getMethodsForRequest(url).forEach { method ->
        httpRequestInfo[builder.count()] = url
        if (needSeparator)
          builder.append("###\n")
        method.appendTo(builder)
        builder.append(url.url).append("\n")
      }
    }

    val requests = builder.toString()
    val dummyFile = HttpRequestPsiFactory.createDummyFile(project, requests)
    // Only request blocks are kept, each with the line break after it; other whitespace between them is not copied.
    val requestBlocks = dummyFile.children.filterIsInstance<HttpRequestBlock>()

    if (needLineSeparator) {
      existingPsiFile.add(newWhiteSpace())
    }
    return requestBlocks.map {
      // The dummy file's text is exactly the buffer, so each block's start offset finds its URL; a
      // block starting at an unrecorded offset would fail the non-null assertion.
      it to httpRequestInfo[it.startOffset]!!
    }.mapNotNull { (fileBlock, url) ->
      getRequestTarget(existingPsiFile.add(fileBlock))?.let { it to url }
    }.toMap()
  }

  private fun getRequestTarget(requestBlock: PsiElement): HttpRequestTarget? {
    // Returns null if the block has no request child or the request has no target.
    return PsiTreeUtil.getChildOfType(PsiTreeUtil.getChildOfType(requestBlock, HttpRequest::class.java), HttpRequestTarget::class.java)
  }

  private fun newWhiteSpace(): PsiWhiteSpace {
    val dummyFile = HttpRequestPsiFactory.createDummyFile(project, "\n")
    return dummyFile.children[0] as PsiWhiteSpace
  }

  internal fun getPsiFile(file: VirtualFile?): HttpRequestPsiFile? {
    // Null for a null file or for one that is not an HTTP request file.
    return file?.let { PsiManager.getInstance(project).findFile(it) as? HttpRequestPsiFile }
  }

  private fun countStatistics(requests: List<HttpRequestUrlsGenerationRequest>) {
    HttpGenerationUsageCollector.GENERATION_EVENT_ID.log(project, requests.sumOf { it.urls.size })
  }

  companion object {
    const val GENERATE_REQUEST_GROUP_ID = "Generate.Http.Request"
    private val LOG = Logger.getInstance(HttpRequestGenerationManager::class.java)
    private const val COMMAND_NAME = "Create.Request.From.EndpointsView"
  }

}

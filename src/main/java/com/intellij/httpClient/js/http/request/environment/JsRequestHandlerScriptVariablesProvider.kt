/*
 * Collects the custom variables that JavaScript handler scripts set, for use inside an HTTP
 * request file. For a physical context it gathers the enclosing request's pre-request handler
 * variables, then the response handler variables of every request in the file. Both inline script
 * bodies and the JavaScript files that handlers reference are scanned. Results are cached per
 * context element, per HTTP file, and per referenced JavaScript file and method description.
 * JavaScript changes invalidate every level, and HTTP request language changes also invalidate the
 * first two.
 */
package com.intellij.httpClient.js.http.request.environment

import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.HttpClientCustomVariable
import com.intellij.httpClient.http.request.environment.HttpClientCustomVariableDeclarationProvider
import com.intellij.httpClient.http.request.psi.HttpHandlerScriptDescriptor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.psi.search.TextOccurenceProcessor
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.addIfNotNull

/**
 * Provides variables declared in JavaScript handler scripts of HTTP requests.
 *
 * That covers inline scripts declared as `< {% ... %}` or `> {% ... %}` and JavaScript files referenced by handlers.
 */
internal class JsRequestHandlerScriptVariablesProvider: HttpClientCustomVariableDeclarationProvider {
  override fun getCustomVariablesFromContext(context: PsiElement): Iterable<HttpClientCustomVariable> {
    if (context.containingFile !is HttpRequestPsiFile) return emptyList()
    // Non-physical elements get no variables, and nothing is cached for them.
    if (!context.isPhysical) return emptyList()

    // The cache lives on the context element itself, so each element keeps its own list until a
    // tracked language changes.
    return CachedValuesManager.getCachedValue(context) {
      val variables = collectAllVariablesAndFiles(context)
      val modificationTracker = PsiModificationTracker.getInstance(context.project)
      val jsTracker = modificationTracker.forLanguage(JavascriptLanguage.INSTANCE)
      val httpClientTracker = modificationTracker.forLanguage(HttpRequestLanguage)

      // Result should be invalidated when any JS or HTTP Request files are updated.
      CachedValueProvider.Result.create(variables, httpClientTracker, jsTracker)
    }
  }

  /**
   * The list holds pre-request variables first and response handler variables after them, with no
   * de-duplication; a context outside any request gets only the file-wide part.
   */
  private fun collectAllVariablesAndFiles(context: PsiElement): List<HttpClientCustomVariable> {
    val variables = arrayListOf<HttpClientCustomVariable>()

    // First, the pre-request handler script of the request containing the context.
    PsiTreeUtil.getParentOfType(context, HttpRequest::class.java, true)
      ?.preRequestHandler
      ?.let { searchVariables(it, variables, REQUEST_VARIABLES_SET) }

    // Then, variables declared by the response handlers of all requests in the file.
    // The whole file handled with caching.
    val file = context.containingFile
    variables.addAll(collectResponseHandlerVariablesForFile(file))

    return variables
  }

  private fun collectResponseHandlerVariablesForFile(file: PsiFile): List<HttpClientCustomVariable> {
    return CachedValuesManager.getCachedValue(file) {
      val variables = mutableListOf<HttpClientCustomVariable>()

      // Every request block in the file contributes, not only the one holding the context;
      // requests without a response handler are dropped by mapNotNull.
      val requestBlocks = HttpRequestPsiUtils.getRequestBlocks(file)
      requestBlocks.mapNotNull { it.request.responseHandler }.forEach { responseHandlers ->
        searchVariables(responseHandlers, variables, CLIENT_GLOBAL_SET)
      }

      val modificationTracker = PsiModificationTracker.getInstance(file.project)
      val jsTracker = modificationTracker.forLanguage(JavascriptLanguage.INSTANCE)
      val httpClientTracker = modificationTracker.forLanguage(HttpRequestLanguage)

      // Result should be invalidated when any JS or HTTP Request files are updated.
      CachedValueProvider.Result.create(variables, httpClientTracker, jsTracker)
    }
  }

  /**
   * Appends to the caller's list, first the variables from JavaScript files that the handler's
   * file path resolves to, then the ones found in the handler element itself.
   */
  private fun searchVariables(
    element: HttpHandlerScriptDescriptor,
    variables: MutableList<HttpClientCustomVariable>,
    description: HttpClientHandlerMethodDescription
  ) {
    // A null file path, unresolved references or targets that are not JavaScript files add
    // nothing, and several resolved files are all scanned.
    val references = element.filePath?.references
    references
      ?.mapNotNull { it.resolve() }?.filterIsInstance<JSFile>()
      ?.flatMap { collectVariablesFromReferencedJsFile(it, description) }
      ?.let { variables.addAll(it) }

    collectVariablesFromElement(element, description, variables)
  }

  private fun collectVariablesFromReferencedJsFile(file: JSFile, description: HttpClientHandlerMethodDescription): List<HttpClientCustomVariable> {
    // Keyed by description.cacheKey, so one JavaScript file scanned for different descriptions
    // keeps separate lists; only JavaScript changes invalidate it.
    return CachedValuesManager.getCachedValue(file, description.cacheKey) {
      val variables = arrayListOf<HttpClientCustomVariable>()
      collectVariablesFromElement(file, description, variables)

      val tracker = PsiModificationTracker.getInstance(file.project).forLanguage(JavascriptLanguage.INSTANCE)
      CachedValueProvider.Result.create(variables, tracker)
    }
  }

  private fun collectVariablesFromElement(
    element: PsiElement,
    description: HttpClientHandlerMethodDescription,
    variables: MutableList<HttpClientCustomVariable>
  ) {
    // Finds case-sensitive code occurrences of description.name within the element, and turns call
    // expressions there into variables when extractVariableFromJsCall returns one.
    PsiSearchHelper.getInstance(element.project)
      .processElementsWithWord(TextOccurenceProcessor { callExpr, _ ->
          if (callExpr is JSCallExpression) {
            variables.addIfNotNull(extractVariableFromJsCall(callExpr, description))
          }
        // Returning true keeps the search going over all remaining occurrences.
        true
      }, LocalSearchScope(element), description.name, UsageSearchContext.IN_CODE, true)
  }
}

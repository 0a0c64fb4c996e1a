/*
 * Assigns each request in the file a textual identifier and resolves identifiers back to requests.
 * Both directions use a map, built once at construction, from each request's start offset to its
 * name. Each public call first compares the HTTP-language PSI modification count taken at
 * construction with the current one and throws if it changed, so the scope must be rebuilt after
 * any edit.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiModificationTracker

/**
 * Stores identifiers of all requests inside Http Request PsiFile and supports resolving requests by their identifiers
 */
class HttpRequestPsiFileIdentifiersScope(
  private val file: PsiFile
) {

  private val modificationCreationStamp: Long = getHttpModificationCount()

  /**
   * Requests are grouped by declared name, with '#' doubled so a literal '#' differs from the
   * index separator. Unnamed requests share the empty key and number by position in the file,
   * while named ones number within their group. Example: requests a, a, unnamed, b give "a#1",
   * "a#2", "#3", "b".
   */
  private val identifiers: Map<Int, UniqueName> = HttpRequestPsiUtils.getRequestBlocks(file)
    .asSequence()
    .map { it.request }
    .withIndex()
    .groupBy { it.value.getDeclaredName()?.replace("#", "##") ?: "" }
    .flatMap { (name, requestsWithSameName) ->
      requestsWithSameName.mapIndexed { index, request ->
        val resultIndex = if (name.isEmpty()) request.index else index
        request.value.textRange.startOffset to UniqueName(name, requestsWithSameName.size == 1, resultIndex + 1)
      }
    }
    .toMap()

  @NlsSafe
  fun getIdentifier(request: HttpRequest): String {
    if (!request.manager.areElementsEquivalent(request.containingFile, file)) {
      error("Request must be from scope file!")
    }
    if (modificationCreationStamp != getHttpModificationCount()) {
      error("PSI Changed. Scope must be rebuilt")
    }
    // Throws if no request in the snapshot started at this offset.
    return identifiers[request.textRange.startOffset]!!.toIdentifier()
  }

  fun resolveRequest(identifier: String): HttpRequest? {
    if (modificationCreationStamp != getHttpModificationCount()) {
      error("PSI Changed. Scope must be rebuilt")
    }
    // Returns the first block whose stored identifier matches, or null if none does.
    return HttpRequestPsiUtils.getRequestBlocks(file).asSequence().firstOrNull {
      identifiers[it.request.textRange.startOffset]!!.toIdentifier() == identifier
    }?.request
  }

  private fun getHttpModificationCount(): Long {
    return PsiModificationTracker.getInstance(file.project).forLanguage(HttpRequestLanguage).modificationCount
  }

  private data class UniqueName(val declaredName: String, val isUnique: Boolean, val index: Int) {
    fun toIdentifier(): String {
      return if (isUnique && declaredName.isNotEmpty()) declaredName
      else "$declaredName#$index"
    }
  }
}

package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.openapi.project.Project

/**
 * A path to generate requests for (e.g. `/users/{{id}}`) and the HTTP methods it takes.
 */
class HttpRequestUrlPathInfo private constructor(val url: String, val methods: List<String>) {
  override fun toString(): String = "${methods.joinToString("|")} $url"

  /**
   * The path does not make the target of a request.
   */
  class InvalidUrlPathError(val url: String) : HttpRequestPresentableError {
    override val message: String
      get() = RestClientBundle.message("http.request.generation.wrong.url", url)
  }

  companion object {
    /**
     * The path is written after the authority, so it gets a leading slash (`api/items` becomes `/api/items`).
     */
    fun create(project: Project, url: String, methods: Collection<String>): PartialResult<HttpRequestUrlPathInfo, InvalidUrlPathError> {
      val path = if (url.isEmpty() || url.startsWith("/")) url else "/$url"
      return if (UrlChecker.isValidRequest(project, path = path)) PartialResult.Success(HttpRequestUrlPathInfo(path, methods.toList()))
      else PartialResult.Error(InvalidUrlPathError(url))
    }
  }
}

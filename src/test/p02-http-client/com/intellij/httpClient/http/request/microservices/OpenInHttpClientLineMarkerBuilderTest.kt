package com.intellij.httpClient.http.request.microservices

import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.httpClient.microservices.actions.OpenInHttpClientIntention
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class OpenInHttpClientLineMarkerBuilderTest {
  private val itemPath = UrlPath(listOf(UrlPath.PathSegment.Exact("api"), UrlPath.PathSegment.Exact("items"), UrlPath.PathSegment.Variable("id")))

  // An endpoint's URL path context becomes the requests its gutter mark opens: one request
  // line per path with the methods found there, path variables as {{variables}}, sent to the hinted
  // scheme and authority; a scheme no request can use is reported, an empty context gets no mark.
  @Test
  fun `a URL path context gives the requests of the endpoint's gutter mark`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val context = UrlPathContext(listOf(UrlResolveRequest("http://", "localhost:8080", itemPath, "GET"),
                                        UrlResolveRequest("http://", "localhost:8080", itemPath, "DELETE")))

    val results = generationRequestsFromUrlPathContext(project, context, RequestContextData.EmptyRequestContext)
    val request = (results.single() as PartialResult.Success<HttpRequestUrlsGenerationRequest>).result
    assertEquals(listOf("/api/items/{{id}}"), request.urls.map { it.url })
    assertEquals(listOf("GET", "DELETE"), request.urls.single().methods)
    assertEquals(listOf("http://localhost:8080"), request.context.authoritiesWithScheme.toList())
    assertEquals("Open in HTTP Client:\nGET|DELETE /api/items/{{id}}", OpenInHttpClientLineMarkerBuilder.fromUrlPathContext(project, context)!!.eagerTooltip)

    val ftpOnly = UrlPathContext(listOf(UrlResolveRequest("ftp://", "localhost", itemPath, "GET")))
    assertEquals("Cannot generate requests: Requests cannot be sent with the scheme(s): ftp://",
                 OpenInHttpClientLineMarkerBuilder.fromUrlPathContext(project, ftpOnly)!!.eagerTooltip)
    assertNull(OpenInHttpClientLineMarkerBuilder.fromUrlPathContext(project, UrlPathContext(emptyList())))
  }

  // The open-in-client intention on a web URL: the URL is split into scheme, authority and
  // path, and becomes one GET request; a URL without an HTTP scheme gives an error.
  @Test
  fun `a web URL becomes a GET request to its authority`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val result = OpenInHttpClientIntention.Manager.generationRequestsFromUrl(project, "https://example.org:8443/api/items").single()
    val request = (result as PartialResult.Success<HttpRequestUrlsGenerationRequest>).result
    assertEquals(listOf("GET /api/items"), request.urls.map { it.toString() })
    assertEquals(listOf("https://example.org:8443"), request.context.authoritiesWithScheme.toList())
    assertTrue(OpenInHttpClientIntention.Manager.generationRequestsFromUrl(project, "ftp://example.org/file").single() is PartialResult.Error)
  }
}

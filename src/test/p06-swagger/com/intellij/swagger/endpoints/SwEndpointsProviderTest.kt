/*
 * Starts a project and a JDK HttpServer on a free local port that serves one YAML specification.
 * It registers the server's URL through the settings page, then asks the registered
 * SwEndpointsProvider what it lists. The server is stopped before the project is closed after each
 * test.
 */
package com.intellij.swagger.endpoints

import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.ExternalEndpointsFilter
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.swagger.core.settings.ui.SwaggerConfigurable
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetSocketAddress
import java.nio.file.Path

class SwEndpointsProviderTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project
  private lateinit var server: HttpServer

  @BeforeEach
  fun start() {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // Port 0 lets the system pick a free port, read back later from server.address; a backlog of 0
    // takes the default.
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/specs/shop.yaml") { exchange ->
      val body = """
        openapi: 3.0.0
        paths:
          /pets:
            get: {responses: {'200': {description: ok}}}
          /pets/{id}:
            delete: {deprecated: true, responses: {'204': {description: gone}}}
      """.trimIndent().toByteArray()
      // The length is the byte count, so the body is sent with a fixed Content-Length.
      exchange.sendResponseHeaders(200, body.size.toLong())
      // use closes the response stream, which ends the exchange.
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
  }

  @AfterEach
  fun close() {
    server.stop(0)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  // The registered endpoints provider lists the operations of the project's remote specifications (read from their downloaded
  // copies) for the external filter, each shown with its URL and method, deprecated ones styled; a source-scope filter lists local
  // specifications only (found through the file index, which the stand-in host does not build).
  @Test
  fun `the endpoints view lists the operations of a specification`() {
    val configurable = SwaggerConfigurable(project)
    // Driven the way a settings dialog would be: build the component, reset it from the stored
    // settings, add the URL, then apply to store it.
    configurable.createComponent()
    configurable.reset()
    configurable.addUrl("http://127.0.0.1:${server.address.port}/specs/shop.yaml")
    configurable.apply()

    val provider = EndpointsProvider.getAllProviders().filterIsInstance<SwEndpointsProvider>().single()
    // ExternalEndpointsFilter asks for the remote specifications' groups; toList forces the whole
    // sequence at once.
    val groups = provider.getEndpointGroups(project, ExternalEndpointsFilter).toList()
    val shown = groups.flatMap { group ->
      provider.getEndpoints(group).map { provider.getEndpointPresentation(group, it) as HttpMethodPresentation }
    }.map { "${it.httpMethods} ${it.presentableText} ${it.textAttributesKey != null}" }
    assertEquals(listOf("[GET] /pets false", "[DELETE] /pets/{id} true"), shown)
    // With the scope filter the provider returns no groups here.
    assertEquals(emptyList<Any>(), provider.getEndpointGroups(project, SearchScopeEndpointsFilter(GlobalSearchScope.allScope(project))).toList())
  }
}

package com.intellij.swagger.core.providers

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.swagger.core.providers.resolve.SwUrlPathSpecification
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

class SwUrlResolverTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project
  private lateinit var server: HttpServer

  @BeforeEach
  fun start() {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // a file name of its own: downloads are kept by URL path, not host, and another test serves a pets.yaml without operations
    server.createContext("/specs/petstore.yaml") { exchange ->
      val body = """
        openapi: 3.0.0
        servers:
          - url: /api
        paths:
          /pets:
            get: {parameters: [{name: limit, in: query, schema: {type: integer}}], responses: {'200': {description: ok}}}
            post: {responses: {'201': {description: created}}}
          /pets/{id}:
            delete: {deprecated: true, responses: {'204': {description: gone}}}
      """.trimIndent().toByteArray()
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
  }

  @AfterEach
  fun close() {
    server.stop(0)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  private fun factory() = ExtensionPointName<UrlResolverFactory>("com.intellij.microservices.urlResolverFactory").extensionList
    .filterIsInstance<SwUrlResolver.Factory>().single()

  // The registered resolver factory answers URL resolution from a project's remote specification (read from its downloaded
  // copy, so each operation is a target with its method): a value where the specification has a variable matches, a query is
  // ignored, other paths find nothing, a method filter keeps that operation; the server's authority and scheme are offered.
  @Test
  fun `a URL resolves to the paths of a specification`() {
    val configurable = SwaggerConfigurable(project)
    configurable.createComponent()
    configurable.reset()
    configurable.addUrl("http://127.0.0.1:${server.address.port}/specs/petstore.yaml")
    configurable.apply()

    val resolver = factory().forProject(project)!!
    assertEquals(listOf(Authority.Exact("127.0.0.1:${server.address.port}")), resolver.getAuthorityHints(null))
    assertEquals(listOf("http://"), resolver.getSupportedSchemes())

    fun resolve(url: String, method: String? = null) =
      resolver.resolve(UrlResolveRequest(null, null, SwUrlPathSpecification.parsePath(url), method)).map { "${it.methods} ${it.path}" }
    assertEquals(listOf("[DELETE] /api/pets/{id}"), resolve("http://127.0.0.1/api/pets/7"))
    assertEquals(listOf("[GET] /api/pets", "[POST] /api/pets"), resolve("/api/pets?limit=3"))
    assertEquals(emptyList<String>(), resolve("/api/cats"))
    assertEquals(listOf("[POST] /api/pets"), resolve("/api/pets", "POST"))
    assertEquals(listOf("[GET] /api/pets", "[POST] /api/pets", "[DELETE] /api/pets/{id}"), resolver.getVariants().map { "${it.methods} ${it.path}" })
  }
}

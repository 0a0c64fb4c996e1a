/*
 * Tests the provider that turns an operation, reached by resolving a URL, into a JSON schema of
 * its request body. Each test serves its YAML from a local HttpServer and adds that URL on the
 * Swagger settings page, so the YAML is read as a remote specification. It then resolves a path
 * through the registered resolver factory to get a URL target. That target goes to the registered
 * provider, and the returned file's contents are parsed with Jackson and compared as JSON trees.
 * Setup starts the project and then the server; teardown stops the server before disposing the
 * project.
 */
package com.intellij.swagger.core.providers.httpClient.json

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.swagger.core.providers.SwUrlOasSpecificationProvider
import com.intellij.swagger.core.providers.SwUrlResolver
import com.intellij.swagger.core.providers.resolve.SwUrlPathSpecification
import com.intellij.swagger.core.settings.ui.SwaggerConfigurable
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetSocketAddress
import java.nio.file.Path

class SwUrlOasSpecificationProviderTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project
  /**
   * One server per test; each specification is served as its own context under /specs/.
   */
  private lateinit var server: HttpServer

  @BeforeEach
  fun start() {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // Port 0 lets the system pick a free port, which later URLs read back from
    // server.address.port; a backlog of 0 uses the system default.
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.start()
  }

  @AfterEach
  fun close() {
    // A delay of 0 stops the server without waiting for open exchanges.
    server.stop(0)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** The registered URL resolver over the specification [text], served as a remote specification. */
  private fun resolver(name: String, text: String): UrlResolver {
    // HttpServer refuses a second context on the same path, so each name may be passed only once
    // per test.
    server.createContext("/specs/$name") { exchange ->
      val body = text.toByteArray()
      // The length sent is the byte count of the body, which the handler then writes whole.
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    // The page is built and reset before the URL is added, the same order the settings test uses;
    // apply then stores the URL so the resolver sees the specification.
    val configurable = SwaggerConfigurable(project)
    configurable.createComponent()
    configurable.reset()
    configurable.addUrl("http://127.0.0.1:${server.address.port}/specs/$name")
    configurable.apply()
    // single() fails unless exactly one such factory is registered; forProject may give null,
    // which `!!` turns into a failure.
    return ExtensionPointName<UrlResolverFactory>("com.intellij.microservices.urlResolverFactory").extensionList
      .filterIsInstance<SwUrlResolver.Factory>().single().forProject(project)!!
  }

  /**
   * The request carries only the parsed path; its other three arguments are null.
   */
  private fun UrlResolver.targets(path: String): List<UrlTargetInfo> =
    resolve(UrlResolveRequest(null, null, SwUrlPathSpecification.parsePath(path), null)).toList()

  private fun provider() = ExtensionPointName<OasSpecificationProvider>("com.intellij.microservices.oasSpecificationProvider").extensionList
    .filterIsInstance<SwUrlOasSpecificationProvider>().single()

  /**
   * Comparing Jackson trees ignores key order and whitespace, so only structure and values count.
   */
  private fun json(text: String) = ObjectMapper().readTree(text)

  // For a URL target of a specification's operation, the registered provider gives the JSON schema of the operation's
  // request body: the body's reference points into "definitions", which holds the specification's models; with prefixes, the body
  // is described at that property path.
  @Test
  fun `a URL target yields the JSON schema of its operation's request body`() {
    val text = """
      |openapi: 3.0.0
      |servers:
      |  - url: /shop
      |paths:
      |  /orders:
      |    post:
      |      requestBody:
      |        content:
      |          application/json:
      |            schema:
      |              ${'$'}ref: '#/components/schemas/Order'
      |      responses:
      |        '201':
      |          description: created
      |components:
      |  schemas:
      |    Order:
      |      type: object
      |      properties:
      |        name:
      |          type: string
      |""".trimMargin()
    // The server URL "/shop" plus the path "/orders" gives "/shop/orders"; single() also asserts
    // that exactly one target matches.
    val target = resolver("orders.yaml", text).targets("/shop/orders").single()
    // The Order model as it is expected to appear in JSON, shared by both expected schemas.
    val order = """{"type": "object", "properties": {"name": {"type": "string"}}}"""

    // With no prefixes the schema is a bare $ref to the model, with the model copied under
    // "definitions".
    val schema = provider().getOasSpecificationFile(target, emptyList())!!
    assertEquals(json("""{"${'$'}ref": "#/definitions/Order", "definitions": {"Order": $order}}"""), json(String(schema.contentsToByteArray())))

    // The prefix "data" nests the reference as an object property named "data", while
    // "definitions" stays at the top level.
    val nested = provider().getOasSpecificationFile(target, listOf("data"))!!
    assertEquals(json("""{"type": "object", "properties": {"data": {"${'$'}ref": "#/definitions/Order"}}, "definitions": {"Order": $order}}"""),
                 json(String(nested.contentsToByteArray())))
  }

  // The body of a Swagger 2 operation is its parameter "in: body", when the operation consumes the content type; the schema is
  // that of a POST, so a path with only GET gives none.
  @Test
  fun `a Swagger 2 body parameter is the request body, and only a POST has one`() {
    val text = """
      |swagger: '2.0'
      |basePath: /store
      |paths:
      |  /items:
      |    post:
      |      consumes:
      |        - application/json
      |      parameters:
      |        - name: item
      |          in: body
      |          schema:
      |            type: object
      |            required:
      |              - name
      |      responses:
      |        '201':
      |          description: created
      |  /customers:
      |    get:
      |      responses:
      |        '200':
      |          description: ok
      |""".trimMargin()
    val resolver = resolver("store.yaml", text)
    // basePath "/store" plus "/items" gives the path that is resolved.
    val items = resolver.targets("/store/items").single()
    val schema = provider().getOasSpecificationFile(items, emptyList())!!
    // The body schema here is inline, with no $ref, so it comes back as it is, without
    // "definitions".
    assertEquals(json("""{"type": "object", "required": ["name"]}"""), json(String(schema.contentsToByteArray())))

    val customers = resolver.targets("/store/customers").single()
    // The GET operation of /customers has no body parameter, so there is no schema.
    assertNull(provider().getOasSpecificationFile(customers, emptyList()))
  }
}

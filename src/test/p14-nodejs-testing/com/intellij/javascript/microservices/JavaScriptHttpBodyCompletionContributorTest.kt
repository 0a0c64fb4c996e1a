package com.intellij.javascript.microservices

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.providers.resolve.SwUrlPathSpecification
import com.intellij.swagger.core.settings.ui.SwaggerConfigurable
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered request-body completion offers the property names of the endpoint's OpenAPI request-body schema
 * in the body of a fetch or axios call, following properties, array elements and references.
 */
class JavaScriptHttpBodyCompletionContributorTest {
  @Test
  fun `the body of a call to a specified endpoint completes the names its schema declares`(@TempDir dir: Path) {
    val spec = """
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
      |        lines:
      |          type: array
      |          items:
      |            ${'$'}ref: '#/components/schemas/Line'
      |    Line:
      |      type: object
      |      properties:
      |        sku:
      |          type: string
      |        count:
      |          type: integer
      |""".trimMargin().toByteArray()
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/specs/orders.yaml") { exchange ->
      exchange.sendResponseHeaders(200, spec.size.toLong())
      exchange.responseBody.use { it.write(spec) }
    }
    server.start()
    val text = """
      fetch('/shop/orders', { method: 'POST', body: JSON.stringify({ na| }) });
      axios.post('/shop/orders', { lines: [{ sk| }] });
      fetch('/shop/orders', { method: 'POST', body: JSON.stringify({ name: va| }) });
      fetch('/shop/unknown', { method: 'POST', body: JSON.stringify({ na| }) });
      """.trimIndent()
    // the offsets of the carets, each '|' taken out of the text
    val carets = Regex("\\|").findAll(text).mapIndexed { index, match -> match.range.first - index }.toList()
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    try {
      SwaggerConfigurable(project).run {
        createComponent()
        reset()
        addUrl("http://127.0.0.1:${server.address.port}/specs/orders.yaml")
        apply()
      }
      // the remote specification is downloaded in the background; the client file is written once its endpoint resolves
      val request = UrlResolveRequest(null, null, SwUrlPathSpecification.parsePath("/shop/orders"), null)
      val deadline = System.currentTimeMillis() + 20_000
      while (UrlResolverManager.getInstance(project).resolve(request).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
      val path = Files.writeString(dir.resolve("client.js"), text.replace("|", ""))
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!)!!
      val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
        .filterIsInstance<JavaScriptHttpBodyCompletionContributor>().single()
      val completions = carets.map { offset ->
        val lookups = ArrayList<String>()
        contributor.fillCompletionVariants(CompletionParameters(file.findElementAt(offset - 1), file, offset),
                                           CompletionResultSet("") { lookups.add(it.lookupString) })
        // the URL's http and https requests each resolve to the endpoint, so its names come once for each
        lookups.distinct()
      }

      assertEquals(listOf("name", "lines"), completions[0])
      // an element of an array property is completed from the array's item schema
      assertEquals(listOf("sku", "count"), completions[1])
      // a property's value is no name; a path no specification declares has no schema
      assertEquals(emptyList<String>(), completions[2])
      assertEquals(emptyList<String>(), completions[3])
    }
    finally {
      server.stop(0)
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}

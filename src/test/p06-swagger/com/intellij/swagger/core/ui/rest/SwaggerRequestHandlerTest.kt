/*
 * Exercises the preview's HTTP side end to end without a listening server. get builds a netty
 * request from a URL, feeds it through an EmbeddedChannel and collects what the chosen handler
 * writes back into an Answer. Tests write specifications into a HostProject's temporary directory,
 * ask prepareUIWebPageUrl for the preview page, pull the specification address out of that page
 * and fetch it in turn. Other tests request bundled library files by resource path. Style-sheet
 * lookups are checked by listening on a java.util.logging logger while the theme switches.
 */
package com.intellij.swagger.core.ui.rest

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.swagger.core.ui.SwPreviewType
import host.HostProject
import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.embedded.EmbeddedChannel
import io.netty.handler.codec.http.DefaultFullHttpRequest
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpContent
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.stream.ChunkedWriteHandler
import org.jetbrains.ide.HttpRequestHandler
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import javax.swing.UIManager
import javax.swing.plaf.metal.MetalLookAndFeel

/** The built-in server's part is played by a netty channel that hands each request to the registered handler that takes it. */
class SwaggerRequestHandlerTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject

  /**
   * ideError is null when the header is absent; body is the text of every outbound content part,
   * in order.
   */
  private class Answer(val status: Int, val contentType: String?, val ideError: String?, val body: String)

  @BeforeEach
  fun open() {
    project = HostProject(dir)
    /**
     * The project is announced as opened after it is built; close disposes it after each test.
     */
    ProjectManager.getInstance().projectOpened(project)
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  private fun get(url: String, method: HttpMethod = HttpMethod.GET): Answer {
    val uri = URI(url)
    val request = DefaultFullHttpRequest(HttpVersion.HTTP_1_1, method, uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: ""))
    // The authority keeps both host and port, so the handler sees the address the URL was built
    // for.
    request.headers().set(HttpHeaderNames.HOST, uri.authority)
    // ChunkedWriteHandler sits before the handler, so chunked writes made through the handler's
    // context leave the channel as byte buffers.
    val channel = EmbeddedChannel(ChunkedWriteHandler(), object : ChannelInboundHandlerAdapter() {
      override fun channelRead(context: ChannelHandlerContext, message: Any) {
        val fullRequest = message as FullHttpRequest
        // first throws when no registered handler supports the request, which fails the test;
        // process must return true, meaning the request was taken.
        val handler = HttpRequestHandler.EP_NAME.extensionList.first { it.isSupported(fullRequest) }
        assertTrue(handler.process(QueryStringDecoder(fullRequest.uri()), fullRequest, context))
      }
    })
    // The embedded channel runs its handlers on the calling thread, so every response part is
    // queued once writeInbound returns.
    channel.writeInbound(request)
    var response: HttpResponse? = null
    val body = StringBuilder()
    while (true) {
      // Drains until the queue is empty. A full response is both an HttpResponse and an
      // HttpContent, so it sets the status and adds its body; plain buffers come from the chunked
      // writer.
      val message = channel.readOutbound<Any>() ?: break
      if (message is HttpResponse) response = message
      if (message is HttpContent) body.append(message.content().toString(Charsets.UTF_8))
      if (message is ByteBuf) body.append(message.toString(Charsets.UTF_8))
    }
    // Throws a null-pointer error if the handler wrote content but no response head.
    return Answer(response!!.status().code(), response.headers()[HttpHeaderNames.CONTENT_TYPE], response.headers()["Show-Ide-Error"],
                  body.toString())
  }

  private fun specification(name: String, text: String) =
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve(name), text))!!

  @Test
  fun `the preview page is filled in for the specification and the specification is served with its external references inlined, a missing one as written`() {
    val main = specification("main.yaml", """
      openapi: 3.0.0
      info: {title: Pets, version: "1"}
      paths:
        /pets:
          get:
            responses:
              '200':
                description: ok
                content:
                  application/json:
                    schema:
                      ${'$'}ref: 'pet.yaml#/Pet'
        /owners:
          get:
            responses:
              '200':
                ${'$'}ref: 'missing.yaml#/Ok'
    """.trimIndent())
    // Pet's owner refers to Owner in the same file, so resolving pet.yaml#/Pet must also follow a
    // second, local reference.
    specification("pet.yaml", "Pet:\n  type: object\n  properties:\n    owner:\n      \$ref: '#/Owner'\nOwner:\n  type: string\n")

    val page = get(prepareUIWebPageUrl(main, project, SwPreviewType.SWAGGER_UI)!!)

    assertEquals(200, page.status)
    assertEquals("text/html; charset=UTF-8", page.contentType)
    // Swagger UI pages name the specification address in a url: "..." setting; the first match is
    // taken.
    val specificationUrl = Regex("url: \"([^\"]+)\"").find(page.body)!!.groupValues[1]
    assertTrue(page.body.contains("<script src=\"${buildErrorScriptAccessUrl(SwPreviewType.SWAGGER_UI)}\"></script>"), page.body)
    assertTrue(page.body.contains("::-webkit-scrollbar"), page.body)

    val served = get(specificationUrl)
    assertEquals("application/json; charset=UTF-8", served.contentType)
    val tree = ObjectMapper().readTree(served.body)
    // In a JSON pointer ~1 stands for "/", so /paths/~1pets reads the key "/pets"; the external
    // reference must now point into components/schemas.
    assertEquals("#/components/schemas/Pet", tree.at("/paths/~1pets/get/responses/200/content/application~1json/schema/\$ref").asText())
    assertEquals("#/components/schemas/Owner", tree.at("/components/schemas/Pet/properties/owner/\$ref").asText())
    assertEquals("string", tree.at("/components/schemas/Owner/type").asText())
    // The reference to a file that does not exist is left as written.
    assertEquals("missing.yaml#/Ok", tree.at("/paths/~1owners/get/responses/200/\$ref").asText())
  }

  @Test
  fun `the preview pages find every style sheet they take`() {
    val main = specification("main.yaml", "openapi: 3.0.0\ninfo: {title: Pets, version: \"1\"}\npaths: {}\n")
    val warnings = ArrayList<String>()
    val handler = object : Handler() {
      override fun publish(record: LogRecord) {
        // Every message counts whatever its level, so any line logged under that name fails the
        // test at the end.
        warnings += record.message
      }
      override fun flush() {}
      override fun close() {}
    }
    val logger = Logger.getLogger("SwaggerResourceProvider")
    // Kept so that finally can restore it, and remove the handler, even when a request fails.
    val lookAndFeel = UIManager.getLookAndFeel()
    logger.addHandler(handler)
    try {
      // under the light theme, then under a dark one, which adds a sheet to each page
      for (darkTheme in listOf(false, true)) {
        // Still the Metal look and feel; only the name it reports changes.
        if (darkTheme) UIManager.setLookAndFeel(object : MetalLookAndFeel() { override fun getName() = "Darcula" })
        for (type in SwPreviewType.values()) assertEquals(200, get(prepareUIWebPageUrl(main, project, type)!!).status)
      }
    }
    finally {
      logger.removeHandler(handler)
      UIManager.setLookAndFeel(lookAndFeel)
    }
    // Checked after cleanup, so a failure here leaves no handler or theme behind.
    assertEquals(emptyList<String>(), warnings)
  }

  @Test
  fun `requests the handler cannot serve get an error page with their status`() {
    val main = specification("broken.yaml", "openapi: 3.0.0\npaths:\n  /pets:\n    get:\n      responses:\n        '200':\n          \$ref: 'missing.yaml#/Ok'\n")

    val redocPage = get(prepareUIWebPageUrl(main, project, SwPreviewType.REDOC)!!)
    // Redoc pages pass the specification address to Redoc.init instead of a url: setting.
    val specificationUrl = Regex("Redoc.init\\(\"([^\"]+)\"").find(redocPage.body)!!.groupValues[1]
    val unresolved = get(specificationUrl)
    assertEquals(400, unresolved.status)
    // Here the unresolved reference gives 400, flagged by Show-Ide-Error: true, with the reference
    // and its line:column in the body.
    assertEquals("true", unresolved.ideError)
    assertTrue(unresolved.body.contains("missing.yaml#/Ok:7:17"), unresolved.body)

    assertEquals(405, get(specificationUrl, HttpMethod.POST).status)
    // The same address with one part changed: an unknown preview type gives 400, and a random key
    // that no specification was registered under gives 404.
    assertEquals(400, get(specificationUrl.replace("previewType=redoc", "previewType=unknown")).status)
    assertEquals(404, get(specificationUrl.replace(Regex("specificationKey=[^&]+"), "specificationKey=${java.util.UUID.randomUUID()}")).status)
    // A resource path that climbs out with ../ is answered 405 and not served.
    assertEquals(405, get(buildStaticResourceAccessUrl(SwPreviewType.REDOC) + "&resourcePath=../../schema/swagger_2_0.json").status)
  }

  // The allow-listed Swagger UI library files are read out of the library's jar (the webjar) and served.
  @Test
  fun `the Swagger UI library files are served from the library jar`() {
    // Static addresses take the file as resourcePath, appended after the built query.
    val script = get(buildStaticResourceAccessUrl(SwPreviewType.SWAGGER_UI) + "&resourcePath=swagger-ui-bundle.js")
    assertEquals(200, script.status)
    assertTrue(script.body.contains("SwaggerUIBundle"))
    assertEquals(200, get(buildStaticResourceAccessUrl(SwPreviewType.SWAGGER_UI) + "&resourcePath=swagger-ui.css").status)
  }

  // Job: the Redoc preview's script is read out of the Redoc webjar and served as JavaScript.
  @Test
  fun `the Redoc script is served from the Redoc webjar`() {
    val script = get(buildStaticResourceAccessUrl(SwPreviewType.REDOC) + "&resourcePath=redoc.standalone.js")
    assertEquals(200, script.status)
    // Besides the status, the content type must be JavaScript in UTF-8.
    assertEquals("application/javascript; charset=UTF-8", script.contentType)
    assertTrue(script.body.contains("Redoc"))
  }

  // The AsyncAPI preview's component (npm's @asyncapi/react-component, unpacked by the build where a webjar would be) is served.
  @Test
  fun `the AsyncAPI component's script and styles are served`() {
    // A nested resource path such as browser/standalone/index.js is taken whole.
    val script = get(buildStaticResourceAccessUrl(SwPreviewType.ASYNCAPI) + "&resourcePath=browser/standalone/index.js")
    assertEquals(200, script.status)
    assertTrue(script.body.contains("AsyncApiStandalone"))
    assertEquals(200, get(buildStaticResourceAccessUrl(SwPreviewType.ASYNCAPI) + "&resourcePath=styles/default.min.css").status)
  }
}

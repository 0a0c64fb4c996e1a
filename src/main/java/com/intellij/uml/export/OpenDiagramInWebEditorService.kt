package com.intellij.uml.export

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Serves a rendered diagram on this machine, so that a web editor opened in the browser can load it; each
 * registered diagram is served once.
 */
@Service(Service.Level.APP)
class OpenDiagramInWebEditorService {
  private val myDiagrams = ConcurrentHashMap<String, String>()
  private val myServer: HttpServer by lazy {
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
      createContext(PATH) { exchange ->
        val id = exchange.requestURI.path.removePrefix(PATH)
        val content = myDiagrams.remove(id)
        exchange.responseHeaders.add("Access-Control-Allow-Origin", "*")
        if (content == null) {
          exchange.sendResponseHeaders(404, -1)
        }
        else {
          val bytes = content.toByteArray(StandardCharsets.UTF_8)
          exchange.responseHeaders.add("Content-Type", "application/xml; charset=utf-8")
          exchange.sendResponseHeaders(200, bytes.size.toLong())
          exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
      }
      start()
    }
  }

  /**
   * Keeps the diagram for the next request and returns the address it is served at.
   */
  fun registerDiagramForNextRequest(diagramContent: String): String {
    val id = UUID.randomUUID().toString()
    myDiagrams[id] = diagramContent
    return "http://${myServer.address.hostString}:${myServer.address.port}$PATH$id"
  }

  companion object {
    private const val PATH = "/diagram/"

    @JvmStatic
    fun getInstance(): OpenDiagramInWebEditorService =
      ApplicationManager.getApplication().getService(OpenDiagramInWebEditorService::class.java)
  }
}

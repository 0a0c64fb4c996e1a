/*
 * Runs a local HTTP server that answers one body for /lib/mod.js and /esm/pkg and a 404 for
 * anything else, recording each request URI with its query. A download manager rooted in the
 * temporary folder fetches three URLs. The test checks that a .min.js URL is fetched and saved
 * without ".min", that a query reaches the server but not the saved path, and that a 404 returns
 * null, leaves an HttpStatusException as the cause of lastException and writes no file.
 */
package com.intellij.lang.javascript.modules.remote

import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path

class JSRemoteModulesDownloadManagerTest {
  @Test
  fun `a remote module is saved at its entry path under the root, and a module the server lacks is reported`(@TempDir folder: Path) {
    // The returned project is not used; the call runs only for its effect.
    Launcher.run(arrayOf(Files.createDirectories(folder.resolve("project")).toString())) {}
    val requested = mutableListOf<String>()
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      requested += exchange.requestURI.toString()
      val body = if (exchange.requestURI.path in setOf("/lib/mod.js", "/esm/pkg")) "export const x = 1;\n".toByteArray() else null
      exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
      body?.let { exchange.responseBody.write(it) }
      exchange.close()
    }
    server.start()
    try {
      val port = server.address.port
      val root = folder.resolve("remoteModules")
      val manager = JSRemoteModulesDownloadManager(root.toString())

      // The non-minified module is asked for and saved under the server's host and port
      val saved = manager.downloadLibrary("http://127.0.0.1:$port/lib/mod.min.js", ".js")!!
      assertEquals(root.resolve("127.0.0.1_$port/lib/mod.js"), File(saved).toPath())
      assertEquals("export const x = 1;\n", Files.readString(File(saved).toPath()))
      // A query goes to the server but not into the saved file's path
      assertEquals(root.resolve("127.0.0.1_$port/esm/pkg"),
                   File(manager.downloadLibrary("http://127.0.0.1:$port/esm/pkg?target=es2020", ".js")!!).toPath())
      // Checked before the failing download, so the list holds exactly the two requests made so
      // far.
      assertEquals(listOf("/lib/mod.js", "/esm/pkg?target=es2020"), requested)

      assertNull(manager.downloadLibrary("http://127.0.0.1:$port/lib/other.js", ".js"))
      assertEquals(404, (manager.lastException!!.cause as com.intellij.util.io.HttpRequests.HttpStatusException).statusCode)
      assertFalse(Files.exists(root.resolve("127.0.0.1_$port/lib/other.js")))
    }
    finally {
      server.stop(0)
    }
  }
}

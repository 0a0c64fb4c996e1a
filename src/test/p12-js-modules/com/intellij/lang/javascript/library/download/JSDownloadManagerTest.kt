/*
 * Tests JSDownloadManager against a JDK HttpServer on a loopback port. The server answers from the
 * in-memory `served` map and logs each request path into `requested`. Each test fills the map,
 * calls downloadLibrary and then checks three things: the saved file's text and folder, which
 * addresses were tried and in what order, and the failure state the manager keeps. The server is
 * started before each test and stopped after it.
 */
package com.intellij.lang.javascript.library.download

import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path

class JSDownloadManagerTest {
  /**
   * Maps a request path to the body the server returns; a path missing from the map gets a 404
   * with no body.
   */
  private val served = mutableMapOf<String, String>()
  /**
   * Holds every request path in arrival order, so tests can assert which addresses the manager
   * tried and in which order.
   */
  private val requested = mutableListOf<String>()
  private lateinit var server: HttpServer
  /**
   * This is a getter, so it is recomputed on each use, because the port is only known after the
   * server binds port 0; reading it before start() would fail on the lateinit field.
   */
  private val base get() = "http://127.0.0.1:${server.address.port}"

  @BeforeEach
  fun start(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    // Port 0 lets the OS pick a free port, and a backlog of 0 means the system default.
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      val path = exchange.requestURI.path
      requested += path
      val body = served[path]?.toByteArray()
      // A length of -1 tells HttpServer that no body follows, which is what every 404 here sends.
      exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
      body?.let { exchange.responseBody.write(it) }
      exchange.close()
    }
    server.start()
  }

  @AfterEach
  fun stop() = server.stop(0)

  @Test
  fun `a library is saved from its non-minified address when the server has it`(@TempDir target: Path) {
    served["/lib/app.js"] = "var app = 1;\n"
    served["/lib/app.min.js"] = "var a=1;"
    val manager = JSDownloadManager(target.toString(), null)

    // The call asks for the .min.js address, yet the asserts below show only /lib/app.js was
    // requested and its text saved.
    val saved = manager.downloadLibrary("$base/lib/app.min.js", ".js")!!

    assertEquals("var app = 1;\n", File(saved).readText())
    assertEquals(listOf("/lib/app.js"), requested)
    // The saved file lands directly in the folder given to the constructor.
    assertEquals(target, File(saved).toPath().parent)
  }

  @Test
  fun `an address the server lacks in non-minified form is downloaded as given, and a missing one is reported`(@TempDir target: Path) {
    served["/lib/app.min.js"] = "var a=1;"
    val manager = JSDownloadManager(target.toString(), null)

    assertEquals("var a=1;", File(manager.downloadLibrary("$base/lib/app.min.js", ".js")!!).readText())
    // The non-minified /lib/app.js is tried first and gets a 404, and only then is the given
    // address fetched.
    assertEquals(listOf("/lib/app.js", "/lib/app.min.js"), requested)

    // When the only address gets a 404, the result is null. actualSource stays at that address, no
    // file named for it is written, and the failure is kept as lastException with an IOException
    // cause.
    assertNull(manager.downloadLibrary("$base/lib/gone.js", ".js"))
    assertEquals("$base/lib/gone.js", manager.actualSource)
    assertFalse(Files.list(target).anyMatch { it.fileName.toString().contains("gone") })
    assertTrue(manager.lastException!!.cause is IOException)
  }
}

/*
 * Starts a project, runs a local HTTP server on a free port that serves three JavaScript modules
 * from an in-memory map, and runs the download quick fix for one of them. The server records each
 * requested path in order and answers 404 for any path not in the map. The test then checks the
 * request order, the files written under a folder named for host and port in the remote modules
 * directory, the registry entries with their dependency sets, and the library module for the entry
 * URL. A second download, of a URL the server lacks, must leave no library module. The finally
 * block stops the server and deletes the downloaded folder, since that directory lies outside the
 * temporary folder.
 */
package com.intellij.lang.javascript.modules.remote

import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil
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
import java.util.concurrent.TimeUnit

/**
 * The download quick fix fetches a remote module and the modules it imports from a local server into the remote
 * modules directory and registers them; a module the server lacks is not registered.
 */
class JSDownloadRemoteModuleQuickFixTest {
  @Test
  fun `the module and what it imports are saved and registered, a failed import and an unknown module are not`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(Files.createDirectories(folder.resolve("project")).toString())) {}.project!!
    val files = mutableMapOf<String, String>()
    val requested = mutableListOf<String>()
    // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      requested += exchange.requestURI.path
      val body = files[exchange.requestURI.path]?.toByteArray()
      // A length of -1 sends a 404 with no body; a 200 sends the exact byte count of the file.
      exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
      body?.let { exchange.responseBody.write(it) }
      exchange.close()
    }
    server.start()
    val host = "127.0.0.1_${server.address.port}"
    val base = "http://127.0.0.1:${server.address.port}"
    // mod.js imports dep.js by a relative path and missing.js by an absolute path, dep.js
    // re-exports ../shared/util.js, and util.js imports mod.js by full URL, which closes a cycle
    // back to the first module.
    files["/lib/mod.js"] = "import { y } from './dep.js';\nimport '/missing.js';\nexport const x = y;\n"
    files["/lib/dep.js"] = "export * from \"../shared/util.js\";\nexport const y = 1;\n"
    files["/shared/util.js"] = "export const z = import('$base/lib/mod.js');\n"
    try {
      // get waits at most 30 seconds and throws a TimeoutException if the download has not
      // finished by then.
      JSDownloadRemoteModuleQuickFix("$base/lib/mod.js").downloadInBackground(project).get(30, TimeUnit.SECONDS)

      // Each module's imports are followed, by a path relative to it or a full URL, and each URL is asked for once
      assertEquals(listOf("/lib/mod.js", "/lib/dep.js", "/missing.js", "/shared/util.js"), requested)
      val root = File(JSUrlImportsUtil.getRemoteModulesDirectoryPath(), host)
      for (path in listOf("/lib/mod.js", "/lib/dep.js", "/shared/util.js")) {
        assertEquals(files[path], Files.readString(File(root, path).toPath()))
      }
      assertFalse(File(root, "missing.js").exists())
      // The registry is shared by the whole application, so only this server's URLs are kept.
      val registered = JSRemoteModulesRegistry.getInstance().modules.filter { it.url.startsWith(base) }
      assertEquals(listOf("$base/lib/mod.js", "$base/lib/dep.js", "$base/shared/util.js"), registered.map { it.url })
      // Dependencies are full URLs; missing.js is listed although its download failed, and util.js
      // lists mod.js from the cycle.
      assertEquals(listOf(setOf("$base/lib/dep.js", "$base/missing.js"), setOf("$base/shared/util.js"), setOf("$base/lib/mod.js")),
                   registered.map { it.dependencies })
      // The entry is the saved file and the root is the host and port folder under the remote
      // modules directory.
      val module = JSRemoteModulesLibraryManager.getInstance(project).getLibraryModule("$base/lib/mod.js")!!
      assertEquals(File(root, "lib/mod.js").path, File(module.entry.path).path)
      assertEquals(root.path, File(module.root.path).path)

      JSDownloadRemoteModuleQuickFix("$base/lib/none.js").downloadInBackground(project).get(30, TimeUnit.SECONDS)
      assertNull(JSRemoteModulesLibraryManager.getInstance(project).getLibraryModule("$base/lib/none.js"))
    }
    finally {
      server.stop(0)
      // The download wrote here and not under @TempDir, so without this the files would stay after
      // the test.
      File(JSUrlImportsUtil.getRemoteModulesDirectoryPath(), host).deleteRecursively()
    }
  }
}

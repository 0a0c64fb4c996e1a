/*
 * Checks that the registered HTML new-project wizard entry offers two GitHub-backed generators,
 * and that the first one unpacks only the archive's dist folder into the project. The test builds
 * a zip in memory, serves it from a local HTTP server on a free port, and points the registry key
 * for the GitHub URL at that server. The server answers 404 for every other path, so the Bootstrap
 * generator gets nothing and must leave its folder empty. The finally block restores the key and
 * stops the server so later code sees the default URL again.
 */
package com.intellij.lang.javascript.boilerplate

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.MultiWebTemplateNewProjectWizard
import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The HTML5 Boilerplate and Bootstrap generators of the registered HTML wizard entry, downloading from a local server. */
class GithubProjectGeneratorTest {
  @Test
  fun `the HTML entry's first generator writes the archive's dist folder into the project, a missing archive writes nothing`(@TempDir dir: Path) {
    val projectDir = Files.createDirectories(dir.resolve("site"))
    // The !! makes the test fail at once if the launch yields no project.
    val project = Launcher.run(arrayOf(projectDir.toString())) {}.project!!
    // All three entries sit under one top-level folder. The src entry must not reach the project,
    // which proves that only dist is copied.
    val zip = ByteArrayOutputStream().also { bytes ->
      ZipOutputStream(bytes).use { out ->
        for ((name, text) in listOf("html5-boilerplate-8.0.0/dist/index.html" to "<html></html>",
                                    "html5-boilerplate-8.0.0/dist/css/style.css" to "body {}",
                                    "html5-boilerplate-8.0.0/src/index.html" to "source")) {
          out.putNextEntry(ZipEntry(name))
          out.write(text.toByteArray())
          out.closeEntry()
        }
      }
    }.toByteArray()
    // Port 0 lets the system pick a free port, which is read back through server.address.port. A
    // backlog of 0 means the system default.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      val body = if (exchange.requestURI.path == "/h5bp/html5-boilerplate/archive/refs/tags/v8.0.0.zip") zip else null
      // A length of -1 tells HttpServer that no response body follows, which is the case for the
      // 404.
      exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
      body?.let { exchange.responseBody.write(it) }
      // Closing the exchange ends the response. Without it, the downloading client would keep
      // waiting.
      exchange.close()
    }
    server.start()
    val url = Registry.get("javascript.boilerplate.github.url")
    // Keeps the default value so that finally can put it back.
    val defaultUrl = url.asString()
    try {
      // Points the generators at the server's root, so the paths they request reach the handler
      // above.
      url.setValue("http://127.0.0.1:${server.address.port}/")
      // single() fails the test if the wizard class is registered zero times or more than once.
      val wizard = ExtensionPointName<GeneratorNewProjectWizard>("com.intellij.newProjectWizard.generator").extensionList
        .filterIsInstance<Html5AndTwitterBootstrapProjectWizard>().single()
      assertEquals("HTML", wizard.name)
      val templates = (wizard as MultiWebTemplateNewProjectWizard).templates
      assertEquals(listOf("HTML5 Boilerplate", "Bootstrap"), templates.map { it.name })
      // the generators are the registered ones the new-project step lists too
      assertTrue(AbstractNewProjectStep.EP_NAME.extensionList.map { it.javaClass }.containsAll(templates.map { it.javaClass }))

      // Uses refreshAndFindFileByNioFile so the virtual file system sees the folder created on
      // disk.
      val baseDir = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(projectDir)!!
      val module = ModuleManager.getInstance(project).modules.first()
      val boilerplate = templates[0] as GithubProjectGenerator
      // Generates with the default settings of a fresh peer.
      boilerplate.generateProject(project, baseDir, boilerplate.createPeer().settings, module)
      // The top folder and dist prefix are stripped: "html5-boilerplate-8.0.0/dist/index.html"
      // lands at index.html.
      assertEquals("<html></html>", Files.readString(projectDir.resolve("index.html")))
      assertEquals("body {}", Files.readString(projectDir.resolve("css/style.css")))
      assertFalse(Files.exists(projectDir.resolve("src")))
      // Exactly these two children prove that nothing from src or the top folder was written.
      assertEquals(setOf("index.html", "css"), baseDir.children.map { it.name }.toSet())

      val emptyDir = Files.createDirectories(dir.resolve("empty"))
      val bootstrap = templates[1] as GithubProjectGenerator
      // The server answers this generator's download with 404, and a plain Any() stands in for its
      // settings.
      bootstrap.generateProject(project, LocalFileSystem.getInstance().refreshAndFindFileByNioFile(emptyDir)!!, Any(), module)
      // No partial files may remain after the failed download.
      assertEquals(0, Files.list(emptyDir).count())
    }
    finally {
      // Restored before the server stops, so the key never points at a dead port.
      url.setValue(defaultUrl)
      server.stop(0)
    }
  }
}

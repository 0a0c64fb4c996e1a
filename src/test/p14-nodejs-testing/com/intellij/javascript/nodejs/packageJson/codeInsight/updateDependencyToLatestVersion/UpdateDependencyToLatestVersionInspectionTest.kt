/*
 * Serves npm version documents for three packages from a loopback HttpServer, with 404 for any
 * other name. It then runs the inspection, found through the localInspection extension point, over
 * a package.json with installed copies in node_modules. Only left-pad is expected to be reported:
 * it is installed at 1.0.0 under a caret range, and its latest is newer. The tilde range, the >=
 * range and the package the server lacks stay silent. The external annotator is then checked to
 * accept package.json and turn down another JSON file.
 */
package com.intellij.javascript.nodejs.packageJson.codeInsight.updateDependencyToLatestVersion

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path

/** The registered inspection flags a dependency whose registry "latest" is newer than the installed and declared versions. */
class UpdateDependencyToLatestVersionInspectionTest {
  private lateinit var server: HttpServer

  @BeforeEach
  fun start() {
    server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      val latest = mapOf("/left-pad" to "1.3.0", "/lodash" to "4.17.21", "/leftist" to "2.0.0")[exchange.requestURI.rawPath]
      // Each answer lists 1.0.0 and the latest version.
      val body = if (latest == null) """{"error": "Not found"}""" else """{"dist-tags": {"latest": "$latest"}, "versions": {"1.0.0": {}, "$latest": {}}}"""
      val bytes = body.toByteArray()
      exchange.sendResponseHeaders(if (latest == null) 404 else 200, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    // Set after start, so the port picked by the system is known.
    Registry.get("npm.registry.url").setValue("http://localhost:${server.address.port}")
  }

  @AfterEach
  fun stop() {
    server.stop(0)
  }

  @Test
  fun `only a dependency behind a newer latest with a plain range is reported`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    Files.writeString(dir.resolve("package.json"),
                      """{"dependencies": {"left-pad": "^1.0.0", "lodash": "~4.17.21", "leftist": ">=1.0.0", "absent": "^1.0.0"}}""")
    // lodash is at 4.17.20 under ~4.17.21 with latest 4.17.21, and leftist is at 1.0.0 under
    // >=1.0.0 with latest 2.0.0. Neither is expected in the results.
    for ((name, version) in listOf("left-pad" to "1.0.0", "lodash" to "4.17.20", "leftist" to "1.0.0")) {
      Files.createDirectories(dir.resolve("node_modules/$name"))
      Files.writeString(dir.resolve("node_modules/$name/package.json"), """{"name": "$name", "version": "$version"}""")
    }
    Files.writeString(dir.resolve("other.json"), """{"dependencies": {"left-pad": "^1.0.0"}}""")
    val file = { name: String -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name))!!)!! }
    // Picked by type from all registered local inspections. single() fails if it is registered
    // zero or several times.
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<UpdateDependencyToLatestVersionInspection>().single()
    // isOnTheFly is false, and buildVisitor below gets the same flag.
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file("package.json"), false)

    file("package.json").accept(inspection.buildVisitor(holder, false))

    // Only the message template is compared, so this text must track any change to the message.
    assertEquals(listOf("Newer version of 'left-pad' is available: 1.3.0"), holder.results.map { it.descriptionTemplate })
    // in the editor it runs where the profile enables it (enabled by default), on package.json files only
    assertNotNull(UpdateDependencyToLatestVersionExternalAnnotator().collectInformation(file("package.json")))
    // Null means the annotator skips other.json, even though it holds the same dependency.
    assertNull(UpdateDependencyToLatestVersionExternalAnnotator().collectInformation(file("other.json")))
  }
}

/*
 * Checks the notice about installed dependencies that don't match a package.json. The first test
 * seeds node_modules with a left-pad version outside its declared range before launch. It then
 * polls the shown notifications for up to 30 seconds for one in the "Dependencies from
 * package.json" group, and is skipped when node is not on PATH. The second test calls
 * PackageJsonDependenciesVerifier directly, before and after installing a dependency.
 */
package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.notification.Notifications
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The notification about dependencies that are not installed or outside their package.json ranges. */
class PackageJsonUpdateNotifierTest {
  /**
   * Writes only node_modules/<name>/package.json with a name and version. The second test shows
   * this is enough for the verifier to count the package as installed.
   */
  private fun install(dir: Path, name: String, version: String) {
    val packageDir = Files.createDirectories(dir.resolve("node_modules").resolve(name))
    Files.writeString(packageDir.resolve("package.json"), """{"name": "$name", "version": "$version"}""")
  }

  @Test
  fun `opening a project whose installed dependency is out of range offers to update`(@TempDir dir: Path) {
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    // ^2.0.0 excludes the installed 1.3.0, and that mismatch is what the notice should report.
    Files.writeString(dir.resolve("package.json"), """{"name": "app", "dependencies": {"left-pad": "^2.0.0"}}""")
    install(dir, "left-pad", "1.3.0")
    // Clears earlier notices, so one left from before cannot satisfy the search below.
    Notifications.Bus.clearShown()

    Launcher.run(arrayOf(dir.toString())) {}

    var notification = Notifications.Bus.getShown().firstOrNull { it.groupId == "Dependencies from package.json" }
    // The notice can arrive after launch returns, so the bus is polled every 200 ms until it shows
    // up or 30 seconds pass.
    val end = System.currentTimeMillis() + 30_000
    while (notification == null && System.currentTimeMillis() < end) {
      Thread.sleep(200)
      notification = Notifications.Bus.getShown().firstOrNull { it.groupId == "Dependencies from package.json" }
    }
    assertEquals("Update dependencies", notification?.title)
    assertTrue(notification!!.content.contains("package.json"), notification.content)
  }

  @Test
  fun `a missing dependency needs installing, a missing peer dependency does not`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    Files.writeString(dir.resolve("package.json"), """{"name": "app", "dependencies": {"a": "^1.0.0"}, "peerDependencies": {"b": "^1.0.0"}}""")
    val packageJson = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("package.json"))!!
    // False, because "a" is not installed at all.
    assertFalse(PackageJsonDependenciesVerifier(project, packageJson).verify())

    install(dir, "a", "1.4.0")
    // 1.4.0 satisfies ^1.0.0, and the still missing peer "b" does not stop verification from
    // passing.
    assertTrue(PackageJsonDependenciesVerifier(project, packageJson).verify())
  }
}

package com.intellij.javascript.nodejs.npm

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The registered "install dependencies" action on a package.json runs the package manager's install in its folder. */
class InstallNodeLocalDependenciesActionTest {
  @Test
  fun `the action runs npm install for the selected package json`(@TempDir dir: Path) {
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    Files.writeString(dir.resolve("package.json"), """{"name": "app", "version": "1.0.0", "dependencies": {}}""")
    val report = Launcher.run(arrayOf(dir.toString(), "InstallNodeLocalDependencies", "package.json")) {}
    assertTrue(report.lines.any { it.startsWith("performed action: InstallNodeLocalDependencies") }, report.lines.joinToString("\n"))
    // npm writes the lock file; the update counts as running until the folder is refreshed after npm exits
    val updates = PackageJsonDependenciesExternalUpdateManager.getInstance(report.project!!)
    val deadline = System.currentTimeMillis() + 120_000
    while ((!Files.isRegularFile(dir.resolve("package-lock.json")) || updates.isExternalUpdateRunning) && System.currentTimeMillis() < deadline) {
      Thread.sleep(100)
    }
    assertTrue(Files.isRegularFile(dir.resolve("package-lock.json")), "npm install wrote no package-lock.json")
    assertFalse(updates.isExternalUpdateRunning)
  }
}

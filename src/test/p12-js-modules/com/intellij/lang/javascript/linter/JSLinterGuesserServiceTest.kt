/*
 * Exercises JSLinterGuesserService with a linter descriptor that exists only for the test.
 * withLintx launches the project, tells PackageJsonFileManager about each given package.json,
 * registers the descriptor and unregisters it after the test body. The first test runs the whole
 * guessLinters pass and waits for importSettings to receive the package.json-section case. The
 * second calls doGuessLinters under a read action and setUpLinters on the Swing thread directly.
 * It shows that a config file alone leads to an import only once node_modules holds the linter
 * package.
 */
package com.intellij.lang.javascript.linter

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.lang.javascript.linter.JSLinterGuesser.EnableCase
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

/** Linters found in a project's package.json files and config files are turned on, and their settings imported. */
class JSLinterGuesserServiceTest {
  /** The linter (no linter plug-in is here): package "lintx", package.json section "lintxConfig", config file ".lintxrc". */
  private class Lintx(private val multipleRoots: Boolean) : JSLinterDescriptor() {
    /**
     * importSettings completes this future with the case it was given. Tests read it with a
     * timeout, or with getNow, to see whether and how settings were imported.
     */
    val imported = CompletableFuture<EnableCase>()

    override fun getDisplayName() = "Lintx"
    override fun packageName() = "lintx"
    /**
     * With false, the second test shows that package.json stops counting once two package.json
     * files exist.
     */
    override fun supportsMultipleRoots() = multipleRoots
    override fun packageJsonSectionName() = "lintxConfig"
    /**
     * Looks for .lintxrc only in the project's base folder; `!!` fails for a project without a
     * base path.
     */
    override fun hasConfigFiles(project: Project) = Files.exists(Path.of(project.basePath!!, ".lintxrc"))
    override fun enable(project: Project, packageJsonFiles: List<PackageJsonData>) = true
    override fun importSettings(project: Project, enableCase: EnableCase) {
      imported.complete(enableCase)
    }
    override fun disable(project: Project) {}
  }

  private fun withLintx(dir: Path, lintx: Lintx, vararg packageJsons: Path, test: (Project, JSLinterGuesserService) -> Unit) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // Each path must already exist on disk, because findFileByPath followed by `!!` requires it.
    packageJsons.forEach { PackageJsonFileManager.getInstance(project).onPackageJsonAdded(LocalFileSystem.getInstance().findFileByPath(it.toString())!!) }
    // The descriptor is registered after the project is up and removed in finally, so a failing
    // test leaves none behind.
    Registry.registerExtension("JavaScript.linter.descriptor", lintx)
    try {
      test(project, project.service<JSLinterGuesserService>())
    }
    finally {
      Registry.unregisterExtension("JavaScript.linter.descriptor", lintx)
    }
  }

  @Test
  fun `a linter with a package json section and dependency is turned on with the section's settings`(@TempDir dir: Path) {
    // Both signals are present: a dev dependency on lintx and a lintxConfig section.
    val packageJson = Files.writeString(dir.resolve("package.json"), """{"name": "app", "devDependencies": {"lintx": "1.0.0"}, "lintxConfig": {}}""")
    val lintx = Lintx(multipleRoots = true)
    withLintx(dir, lintx, packageJson) { _, service ->
      service.guessLinters(true)
      // get with a timeout allows the import to happen later or on another thread, and fails the
      // test after 10 seconds.
      assertEquals(EnableCase.configSection, lintx.imported.get(10, TimeUnit.SECONDS))
    }
  }

  @Test
  fun `a config file alone turns the linter on only where its package is installed, and several roots hide package json`(@TempDir dir: Path) {
    Files.writeString(dir.resolve(".lintxrc"), "{}")
    val root = Files.writeString(dir.resolve("package.json"), """{"name": "app", "devDependencies": {"lintx": "1.0.0"}}""")
    val other = Files.writeString(Files.createDirectories(dir.resolve("web")).resolve("package.json"), """{"name": "web"}""")
    val lintx = Lintx(multipleRoots = false)
    withLintx(dir, lintx, root, other) { project, service ->
      // two package.json files and a linter for one root: only the config file counts
      val data = runReadAction { service.doGuessLinters(project, lintx) }
      assertEquals(setOf(EnableCase.configFile), data.enableCases)
      SwingUtilities.invokeAndWait { service.setUpLinters(project, true, lintx, data) }
      // There is no node_modules/lintx yet, so nothing is imported even though the configFile case
      // was guessed.
      assertNull(lintx.imported.getNow(null))

      // A minimal node_modules/lintx package is now present, so passing the same guess data again
      // leads to an import with the configFile case.
      Files.writeString(Files.createDirectories(dir.resolve("node_modules/lintx")).resolve("package.json"), """{"name": "lintx"}""")
      SwingUtilities.invokeAndWait { service.setUpLinters(project, true, lintx, data) }
      assertEquals(EnableCase.configFile, lintx.imported.getNow(null))
    }
  }
}

/*
 * Writes an HTML page with three script tags and a JavaScript file with a static, a relative and a
 * dynamic import, opens the folder as a project and has the usages detector scan it. Results
 * arrive asynchronously, so awaitModules polls the detector's cached set until a condition holds.
 * The test then registers a module in the application-wide registry and expects the set to grow
 * without a new scan, and finally saves the detector's state, edits main.js, loads the state back
 * and rescans, expecting a.js to be gone.
 */
package com.intellij.lang.javascript.modules.remote

import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The usages detector collects the remote module URLs of the project's HTML script tags and JavaScript imports through
 * the registered indexes, and the modules registered since.
 */
class JSRemoteModulesUsagesDetectorTest {
  @Test
  fun `remote script src URLs and imports are found, local ones are not, and a registered module is added`(@TempDir folder: Path) {
    // The tags vary in tag case, quote style and an unquoted src, with one local path and one
    // protocol-relative URL.
    Files.writeString(folder.resolve("index.html"), """
      <html><head>
        <SCRIPT type="module" src='https://cdn.invalid/lib/app.js'></SCRIPT>
        <script src="local.js"></script>
        <script src=//cdn.invalid/relative.js></script>
      </head></html>
      """.trimIndent())
    Files.writeString(folder.resolve("main.js"), "import { a } from \"https://esm.invalid/a.js\";\nimport './local.js';\nimport('http://esm.invalid/b.js');\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val detector = JSRemoteModulesUsagesDetector.getInstance(project)

    detector.detect()
    // Only absolute http and https URLs are expected: local.js, ./local.js and
    // //cdn.invalid/relative.js are absent.
    assertEquals(setOf("https://cdn.invalid/lib/app.js", "https://esm.invalid/a.js", "http://esm.invalid/b.js"), awaitModules(detector) { it.size >= 3 })

    val entry = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("main.js"))!!
    // create can return null, hence the assertion; main.js serves as entry, its folder as root,
    // with no dependencies.
    JSRemoteModulesRegistry.getInstance().registerModule(JSRemoteModule.create("https://cdn.invalid/other.js", entry, entry.parent, setOf())!!)
    // No detect call comes before this wait, so registration alone must add the fourth URL.
    assertEquals(4, awaitModules(detector) { it.size >= 4 }.size)

    // Reopened after the import of a.js left main.js: the saved URL goes with the next scan
    val saved = detector.state
    entry.setBinaryContent("import('http://esm.invalid/b.js');\n".toByteArray())
    detector.loadState(saved)
    detector.detect()
    // The condition waits for the rescan to replace the four-entry set, which shrinks once a.js is
    // dropped.
    assertEquals(setOf("https://cdn.invalid/lib/app.js", "http://esm.invalid/b.js", "https://cdn.invalid/other.js"),
                 awaitModules(detector) { it.size <= 3 })
  }

  /**
   * Polls every 50 milliseconds for up to 10 seconds and returns the current set even when the
   * condition never held, so the caller's assertion then fails showing the actual contents.
   */
  private fun awaitModules(detector: JSRemoteModulesUsagesDetector, done: (Set<String>) -> Boolean): Set<String> {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done(detector.cachedReferencedModules) && System.currentTimeMillis() < deadline) Thread.sleep(50)
    return detector.cachedReferencedModules
  }
}

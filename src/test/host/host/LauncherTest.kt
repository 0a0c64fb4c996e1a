/*
 * Runs Launcher.run on a temporary folder and checks its report. A real folder opens as a project
 * with exit code 0, a base path equal to the folder, an opened-project line and no failures. A
 * missing path gives exit code 1.
 */
package host

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class LauncherTest {
  @Test
  fun `opens a folder as a project and loads every registered class`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("a.txt"), "text")
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(0, report.exitCode, report.lines.joinToString("\n"))
    // Both sides are resolved to real paths so that a temp folder reached through a symlink still
    // compares equal.
    assertEquals(folder.toRealPath().toString(), report.project!!.basePath?.let { Path.of(it).toRealPath().toString() })
    assertTrue(report.lines.any { it.startsWith("opened project: ") })
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
  }

  @Test
  fun `refuses a path that is no folder`(@TempDir folder: Path) {
    val report = Launcher.run(arrayOf(folder.resolve("missing").toString())) {}
    assertEquals(1, report.exitCode)
  }
}

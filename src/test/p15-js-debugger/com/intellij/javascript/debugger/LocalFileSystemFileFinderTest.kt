/*
 * Checks how LocalFileSystemFileFinder turns script URLs into files of an opened project. Each
 * test first calls open, which writes src/lib/main.js under a temporary folder and starts the host
 * on that folder, so the project exists before any lookup. A served URL is matched by its path
 * suffix and an absolute path is found directly. Relative names and names that match no file give
 * null.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.project.Project
import com.intellij.util.Urls
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class LocalFileSystemFileFinderTest {
  private fun open(folder: Path): Project {
    // writeString does not create parent folders, so src/lib must exist before the script is
    // written.
    Files.createDirectories(folder.resolve("src/lib"))
    Files.writeString(folder.resolve("src/lib/main.js"), "console.log(1)\n")
    return Launcher.run(arrayOf(folder.toString())) {}.project!!
  }

  @Test
  fun `script url of a served file maps to the project file by its path suffix`(@TempDir folder: Path) {
    val project = open(folder)
    // The URL path is /app/src/lib/main.js, and only its tail src/lib/main.js exists in the
    // project, so the match has to come from the suffix and not from the whole path.
    val file = LocalFileSystemFileFinder().findFile(Urls.parseEncoded("http://localhost:8080/app/src/lib/main.js")!!, project)
    // Both sides go through toRealPath, so a temporary folder reached through a symbolic link
    // still compares equal.
    assertEquals(folder.resolve("src/lib/main.js").toRealPath(), Path.of(file!!.path).toRealPath())
  }

  @Test
  fun `absolute local path is found directly and gives back a file url`(@TempDir folder: Path) {
    val project = open(folder)
    val path = folder.resolve("src/lib/main.js").toString()
    val file = LocalFileSystemFileFinder().findFile(Urls.parse(path, true)!!, project)!!
    assertEquals(Path.of(path).toRealPath(), Path.of(file.path).toRealPath())
    // Exactly one remote URL is expected back for a local file, and its scheme must be file.
    assertEquals("file", LocalFileSystemFileFinder().getRemoteUrls(file).single().scheme)
  }

  @Test
  fun `relative or unknown paths find nothing`(@TempDir folder: Path) {
    val project = open(folder)
    // A bare main.js is expected to give null even though a file of that name exists under
    // src/lib.
    assertNull(LocalFileSystemFileFinder().findFile(Urls.parse("src/lib/main.js", true)!!, project))
    assertNull(LocalFileSystemFileFinder().findFile(Urls.parseEncoded("http://localhost/a/b/other.js")!!, project))
    assertNull(findByRelativePath("main.js", project))
  }
}

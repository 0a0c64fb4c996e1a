/*
 * Checks getPathRelativeToContentRoot for three cases, with the project opened on the "web"
 * folder. A file under the content root is shown with or without the root's name. The root itself
 * is shown by its name. A file outside the root gets its location relative to the user's home. The
 * expected paths are built with the platform separator.
 */
package com.intellij.javascript.util

import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class JsPathUtilTest {
  @Test
  fun `paths are shown from the content root, the root by its name and other files in full`(@TempDir temp: Path) {
    val root = Files.createDirectories(temp.resolve("web"))
    val file = Files.createDirectories(root.resolve("src")).resolve("a.js")
    Files.writeString(file, "")
    val outside = Files.writeString(temp.resolve("b.js"), "")
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    val fs = LocalFileSystem.getInstance()

    // By default the path starts with the content root's own name.
    assertEquals("web${File.separator}src${File.separator}a.js", getPathRelativeToContentRoot(project, fs.findFileByNioFile(file)!!))
    // Passing false leaves out the root's name.
    assertEquals("src${File.separator}a.js", getPathRelativeToContentRoot(project, fs.findFileByNioFile(file)!!, false))
    assertEquals("web", getPathRelativeToContentRoot(project, fs.findFileByNioFile(root)!!))
    // b.js lies next to "web", not inside it, so it falls back to FileUtil's path relative to the
    // user's home.
    assertEquals(FileUtil.getLocationRelativeToUserHome(outside.toString()), getPathRelativeToContentRoot(project, fs.findFileByNioFile(outside)!!))
  }
}

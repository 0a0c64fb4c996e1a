/*
 * Checks how static folders are found for path references in a host project. The layout has public
 * at the root, src/static/img/a.html, src/index.html, src/app.js and notes.txt.
 * getFixedVirtualFiles with staticDirectories lists the folders that paths resolve against for a
 * file. The helper's findRoot gives one root folder, and isMine tells which files the helper
 * handles.
 */
package com.intellij.lang.javascript.frameworks.html

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSStaticDirectoriesFileReferenceHelperTest {
  @Test
  fun `paths resolve against static and public folders above the file`(@TempDir folder: Path) {
    Files.createDirectories(folder.resolve("public"))
    Files.createDirectories(folder.resolve("src/static/img"))
    Files.writeString(folder.resolve("src/static/img/a.html"), "<img>")
    Files.writeString(folder.resolve("src/index.html"), "<html>")
    Files.writeString(folder.resolve("src/app.js"), "let a")
    Files.writeString(folder.resolve("notes.txt"), "text")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val fs = LocalFileSystem.getInstance()
    val psiManager = PsiManager.getInstance(project)
    val helper = JSStaticDirectoriesFileReferenceHelper()

    val index = fs.findFileByPath(folder.resolve("src/index.html").toString())!!
    // From src/index.html, both the sibling src/static and the public folder higher up are found.
    // The order is not checked, hence the set.
    assertEquals(setOf("src/static", "public"),
                 getFixedVirtualFiles(psiManager.findFile(index), staticDirectories).map { rel(folder, it.path) }.toSet())
    // With direct = true, index.html gets no folders.
    assertTrue(getFixedVirtualFiles(psiManager.findFile(index), staticDirectories, direct = true).isEmpty())

    // inside a static folder only that folder counts, and nothing above it
    val inner = fs.findFileByPath(folder.resolve("src/static/img/a.html").toString())!!
    assertEquals(listOf("src/static"), getFixedVirtualFiles(psiManager.findFile(inner), staticDirectories).map { rel(folder, it.path) })
    assertEquals("src/static", rel(folder, helper.findRoot(project, inner)!!.virtualFile!!.path))

    // The .js file is handled, and the .txt file is not.
    assertTrue(helper.isMine(project, fs.findFileByPath(folder.resolve("src/app.js").toString())!!))
    assertFalse(helper.isMine(project, fs.findFileByPath(folder.resolve("notes.txt").toString())!!))
  }

  /**
   * Both paths go through toRealPath before relativizing, so symbolic links in the temp path don't
   * change the result.
   */
  private fun rel(folder: Path, path: String) = folder.toRealPath().relativize(Path.of(path).toRealPath()).toString()
}

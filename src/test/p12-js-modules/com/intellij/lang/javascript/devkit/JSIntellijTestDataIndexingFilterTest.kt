/*
 * Finds the registered global index filter whose class is JSIntellijTestDataIndexingFilter and
 * asks it, for three files of a temporary project, whether each is excluded from a symbol index,
 * the file name index and the trigram index. The answers are read twice, before and after a file
 * appears at platform/src/com/intellij/openapi/project/Project.java, because in this test that
 * file is what changes the filter's answers.
 */
package com.intellij.lang.javascript.devkit

import com.intellij.find.ngrams.TrigramIndex
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.IndexedFile
import com.intellij.util.indexing.hints.BaseGlobalFileTypeInputFilter
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSIntellijTestDataIndexingFilterTest {
  /**
   * Wraps a file and the project into the IndexedFile that the filter takes; only these two
   * members are supplied.
   */
  private fun indexed(file: VirtualFile, project: Project) = object : IndexedFile {
    override fun getFile() = file
    override fun getProject() = project
  }

  @Test
  fun `in the platform's own project JavaScript test sources stay out of the indexes but the file name and trigram ones`(@TempDir root: Path) {
    Files.writeString(root.resolve("app.js"), "export const answer = 42;\n")
    Files.writeString(root.resolve("app.spec.js"), "describe('app', () => { it('answers', () => { expect(1).toBe(1); }); });\n")
    Files.writeString(root.resolve("notes.txt"), "")
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    // The filter is picked from the extension point by simple class name, and single fails unless
    // exactly one matches.
    val filter = ExtensionPointName<Any>("com.intellij.globalIndexFilter").extensionList
      .filterIsInstance<BaseGlobalFileTypeInputFilter>().single { it.javaClass.simpleName == "JSIntellijTestDataIndexingFilter" }
    val fs = LocalFileSystem.getInstance()
    val files = listOf("app.js", "app.spec.js", "notes.txt").map { indexed(fs.refreshAndFindFileByNioFile(root.resolve(it))!!, project) }
    val symbols = ID.create<String, Void>("js.symbol.index")
    // Gives one answer per file, in the order app.js, app.spec.js, notes.txt.
    fun excluded(index: ID<*, *>) = files.map { filter.isExcludedFromIndex(it, index) }

    // an ordinary project keeps all its files
    assertEquals(listOf(false, false, false), excluded(symbols))

    // Project.java is left empty, so only its presence at this path can matter.
    Files.createDirectories(root.resolve("platform/src/com/intellij/openapi/project")).resolve("Project.java").let { Files.writeString(it, "") }
    // Only app.spec.js, the test source, is now excluded from the symbol index, while app.js and
    // notes.txt stay in.
    assertEquals(listOf(false, true, false), excluded(symbols))
    // The file name and trigram indexes keep all three files even now.
    assertEquals(listOf(false, false, false), excluded(FilenameIndex.NAME))
    assertEquals(listOf(false, false, false), excluded(TrigramIndex.INDEX_ID))
  }
}

package com.intellij.swagger.core.diff.markdown.references

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.HostProject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SwaggerDiffElementWithOffsetReferenceTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject

  @BeforeEach
  fun open() {
    // The target file is written before the project is opened and before any link file exists.
    Files.createDirectories(dir.resolve("api"))
    Files.writeString(dir.resolve("api/spec.txt"), "openapi spec text")
    project = HostProject(dir)
    ProjectManager.getInstance().projectOpened(project)
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** The link text is the whole text of a file, as the diff markdown holds it. */
  private fun link(text: String): PsiElement {
    // Each distinct link text gets its own file name, taken from its hash code, so links made in
    // one test do not overwrite each other.
    val file = dir.resolve("link-${text.hashCode()}.txt")
    Files.writeString(file, text)
    return psi(file)
  }

  private fun psi(file: Path): PsiFile =
    PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.toString())!!)!!

  @Test
  fun `a source link resolves to the element at the offset of the file under a content root`() {
    // The text is "openapi spec text", where "openapi " fills offsets 0 to 7. So offset 8 is the
    // first letter of "spec", and the element found must cover it.
    val target = SwaggerDiffElementWithOffsetReference(link("source://api/spec.txt:8")).resolve()

    assertNotNull(target)
    assertEquals(psi(dir.resolve("api/spec.txt")).virtualFile, target!!.containingFile.virtualFile)
    assertTrue(target.textRange.containsOffset(8))
  }

  @Test
  fun `links that are malformed, point at no file or have no digits resolve to nothing`() {
    assertNull(SwaggerDiffElementWithOffsetReference(link("source://api/missing.txt:3")).resolve())
    assertNull(SwaggerDiffElementWithOffsetReference(link("source://api/spec.txt:x")).resolve())
    assertNull(SwaggerDiffElementWithOffsetReference(link("file://api/spec.txt:3")).resolve())
    // This offset is far beyond the file's 17 characters and too large for an Int, and it still
    // resolves to nothing.
    assertNull(SwaggerDiffElementWithOffsetReference(link("source://api/spec.txt:99999999999")).resolve())
  }
}

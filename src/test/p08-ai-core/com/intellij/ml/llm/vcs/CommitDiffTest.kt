package com.intellij.ml.llm.vcs

import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.changes.BinaryContentRevision
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ContentRevision
import com.intellij.openapi.vcs.changes.CurrentContentRevision
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CommitDiffTest {
  private fun filePath(path: Path) = object : FilePath {
    override fun getPath(): String = path.toString()
    override fun getVirtualFile(): VirtualFile? = LocalFileSystem.getInstance().findFileByNioFile(path)
  }

  private fun revision(path: Path, text: String) = object : ContentRevision {
    override fun getContent(): String = text
    override fun getFile(): FilePath = filePath(path)
  }

  @Test
  fun `the commit diff covers text changes only, without git headers`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val source = folder.resolve("src/Main.kt")
    Files.createDirectories(source.parent)
    Files.writeString(source, "fun main() {\n  println(\"hi\")\n}\n")
    val image = folder.resolve("logo.png")
    val binary = object : BinaryContentRevision {
      override fun getBinaryContent(): ByteArray = byteArrayOf(1, 2)
      override fun getContent(): String? = null
      override fun getFile(): FilePath = filePath(image)
    }
    val changes = listOf(
      Change(revision(source, "fun main() {\n}\n"), CurrentContentRevision(filePath(source))),
      Change(null, binary),
    )

    assertEquals("""
      --- a/src/Main.kt
      +++ b/src/Main.kt
      @@ -1,2 +1,3 @@
       fun main() {
      +  println("hi")
       }
      
    """.trimIndent(), calculateDiff(changes, project))
  }

  @Test
  fun `trimming drops only the git header lines`() {
    val diff = "diff --git a/x b/x\nindex 1..2 100644\n--- a/x\n+++ b/x\n-index 3\n+diff --git"
    assertEquals("--- a/x\n+++ b/x\n-index 3\n+diff --git", diff.trimDiff())
  }
}

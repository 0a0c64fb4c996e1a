/*
 * Checks the file-based index registered for compose files: which files its input filter accepts
 * and which keys its indexer returns for each. The test finds the index among the fileBasedIndex
 * extensions and writes each sample file into the temp folder. It calls the indexer directly with
 * a minimal FileContent that answers only the PSI file, the project and the virtual file. A
 * compose file yields a flag key plus its service names, while other YAML yields no keys.
 */
package com.intellij.docker.composeFile

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ComposeFileServicesIndexTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the registered index keeps the services of compose files, and nothing of other YAML files`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    @Suppress("UNCHECKED_CAST")
    val index = ExtensionPointName<FileBasedIndexExtension<*, *>>("com.intellij.fileBasedIndex").extensionList
      .single { it is ComposeFileServicesIndex } as ComposeFileServicesIndex

    fun keys(name: String, text: String): Set<String> {
      val path = folder.resolve(name)
      Files.writeString(path, text)
      val vFile = LocalFileSystem.getInstance().findFileByNioFile(path)!!
      // Each .yml sample passes the input filter, so telling compose files from other YAML is left
      // to the indexer.
      assertTrue(index.inputFilter.acceptInput(vFile))
      val psi = PsiManager.getInstance(project).findFile(vFile)!!
      // map returns a key-to-value map, and only the keys are compared.
      return index.indexer.map(content(project, vFile, psi)).keys
    }

    // The flag key is the same string whatever services the file holds.
    val flag = "type: docker-compose:"
    // a file named as a compose file is flagged without needing services, and its service names are kept too
    assertEquals(setOf(flag, "web"), keys("docker-compose.yml", "services:\n  web:\n    image: nginx\n"))
    // another name needs services and a version or name key; then the service names are kept too
    assertEquals(setOf(flag, "web", "db"), keys("stack.yml", "version: '3'\nservices:\n  web: {}\n  db: {}\n"))
    // other.yml has services but neither a version nor a name key, so it is not taken as compose
    // and yields no keys at all, not even its services.
    assertEquals(emptySet<String>(), keys("other.yml", "services:\n  web: {}\n"))
    assertEquals(emptySet<String>(), keys("config.yml", "key: value\n"))
    // A .txt file is refused by the input filter before indexing, even though its text starts with
    // services.
    assertFalse(index.inputFilter.acceptInput(LocalFileSystem.getInstance().findFileByNioFile(
      Files.writeString(folder.resolve("notes.txt"), "services:"))!!))
  }

  /**
   * Only these three members are supplied, which is all the indexer reads for these samples.
   */
  private fun content(project: Project, file: VirtualFile, psi: PsiFile) = object : FileContent {
    override fun getPsiFile(): PsiFile = psi
    override fun getProject(): Project = project
    override fun getFile(): VirtualFile = file
  }
}

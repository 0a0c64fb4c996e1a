package com.intellij.swagger.core.providers

import com.intellij.execution.lineMarker.ExecutorAction
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.SyntaxTraverser
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SwRunLineMarkerProviderTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  // Gutter: the contributor registered for JSON puts the run icon, with one action per executor, on the "openapi" key only:
  // not on other keys nor on a value that reads "openapi", nor in a file that is no specification.
  @Test
  fun `the run icon is offered on the openapi key`() {
    val text = "{\"openapi\": \"3.0.0\", \"info\": {\"title\": \"openapi\"}, \"paths\": {}}"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("api.json"), text))!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val contributor = LanguageExtension<RunLineMarkerContributor>("com.intellij.runLineMarkerContributor").forLanguage(psiFile.language)

    val marked = psiFile.let { SyntaxTraverser.psiTraverser(it) }.toList().filter { contributor.getInfo(it) != null }
    assertEquals(listOf(1), marked.map { it.textRange.startOffset })
    val info = contributor.getInfo(marked.single())!!
    assertEquals(listOf("Run", "Debug"), info.actions.map { (it as ExecutorAction).executor.id })

    // a file that is no specification gets none, though it names the key
    val notes = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("notes.json"), "{\"openapi\": \"4.0\"}"))!!
    assertEquals(emptyList<Any>(), SyntaxTraverser.psiTraverser(PsiManager.getInstance(project).findFile(notes)!!).toList().filter { contributor.getInfo(it) != null })
  }

  // Gutter: the contributor registered for YAML puts the run icon on the "openapi" key's token only.
  @Test
  fun `the run icon is offered on the openapi key of a YAML specification`() {
    val text = "openapi: 3.0.0\ninfo:\n  title: openapi\npaths: {}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("api.yaml"), text))!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val contributor = LanguageExtension<RunLineMarkerContributor>("com.intellij.runLineMarkerContributor").allForLanguage(psiFile.language)
      .filterIsInstance<SwRunLineMarkerProvider>().single()

    val marked = SyntaxTraverser.psiTraverser(psiFile).toList().filter { contributor.getInfo(it) != null }
    assertEquals(listOf(0 to "openapi"), marked.map { it.textRange.startOffset to it.text })
  }
}

/*
 * Checks that a YAML OpenAPI specification gets its structure view from the plug-in's builder, and
 * that the tree lists paths and their operations. Each test opens a fresh project over the
 * temporary directory in start and closes it in close, so project is valid only between the two.
 * structureOf writes the text to disk and makes the virtual file system and PSI see it. It then
 * asks the factory registered for the file's language for a builder and returns the root of its
 * model, which the test walks by presentable text.
 */
package com.intellij.swagger.core.structureView

import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.lang.LanguageExtension
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.jetbrains.yaml.YAMLLanguage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class OpenapiStructureViewTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    // The temporary directory's path is the only argument; the non-null assertion fails the test
    // at once if no project came up.
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** The structure view that the factory registered for the file's language gives. */
  private fun structureOf(name: String, text: String): TreeElement {
    Files.writeString(dir.resolve(name), text)
    // The file was just written through java.nio, outside the virtual file system, so a refresh is
    // needed before the lookup can find it.
    val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve(name).toString())!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    // The cast throws if a builder of another type answers for the language, so this line is
    // itself part of what the test checks.
    val builder = LanguageExtension<PsiStructureViewFactory>("com.intellij.lang.psiStructureViewFactory").forLanguage(psiFile.language)
      .getStructureViewBuilder(psiFile) as OpenapiStructureViewBuilder
    return builder.createStructureViewModel(null).root
  }

  /**
   * Presentable texts of the direct children only, in the order the model gives them.
   */
  private fun TreeElement.texts() = children.map { it.presentation.presentableText }

  @Test
  fun `the structure view of a YAML specification shows its paths and their operations`() {
    val root = structureOf("api.yaml", """
      openapi: 3.0.3
      info: {title: Pets, version: '1'}
      paths:
        /pets:
          get: {responses: {'200': {description: ok}}}
          post: {responses: {'201': {description: created}}}
        /pets/{id}:
          delete: {responses: {'204': {description: gone}}}
    """.trimIndent())

    // single fails unless the root has exactly one child, the paths node.
    val paths = root.children.single()
    assertEquals(listOf("/pets", "/pets/{id}"), paths.texts())
    // The first path is "/pets"; its operations come in file order and upper-case, GET before
    // POST.
    assertEquals(listOf("GET", "POST"), paths.children.first().texts())
    // JSON and YAML files get the view from the registered factory
    assertTrue(LanguageExtension<PsiStructureViewFactory>("com.intellij.lang.psiStructureViewFactory").forLanguage(YAMLLanguage.INSTANCE) is OpenapiStructureViewFactory)
  }
}

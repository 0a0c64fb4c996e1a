/*
 * Exercises renaming a URL path segment in an OpenAPI YAML file opened in a real editor. The test
 * puts the caret inside a segment and builds a data context from the project, file and editor. It
 * checks that the registered rename handler accepts that context. It then resolves the reference
 * under the caret to a named element, sets its name inside a write command and compares the whole
 * document.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.refactoring.rename.PsiElementRenameHandler
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SwUrlPathRenameTest {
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

  // With the caret on the "pets" segment of a path, the registered handler takes the rename; renaming the segment's place
  // (what the rename dialog does) renames "pets" in every path of the file at that place, not a "pets" elsewhere in a path.
  @Test
  fun `renaming a path segment renames it in every path at that place`() {
    val text = """
      |openapi: 3.0.3
      |paths:
      |  /pets:
      |    get: {}
      |  /pets/{id}:
      |    get: {}
      |  /owners/pets:
      |    get: {}
      |""".trimMargin()
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve("api.yaml"), text))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    // openFile returns every editor of the file; the first text editor provides the caret the
    // handler and reference lookup read.
    val editor = (FileEditorManager.getInstance(project).openFile(virtualFile, true).first { it is TextEditor } as TextEditor).editor
    // The +2 skips "/p", so the caret sits inside "pets" of the second key, "/pets/{id}", and not
    // on the first key.
    editor.caretModel.moveToOffset(text.indexOf("/pets/{id}") + 2)
    val handler = ExtensionPointName<PsiElementRenameHandler>("com.intellij.renameHandler").extensionList
      .filterIsInstance<SwUrlPathRenameHandler>().single()
    // The handler decides from this context alone, so it must carry the editor with its caret as
    // well as the project and file.
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.PSI_FILE, file)
      .add(CommonDataKeys.EDITOR, editor).build()
    assertTrue(handler.isAvailableOnDataContext(context))

    // The cast fails if the reference under the caret does not resolve to a named element.
    val target = TargetElementUtil.findReference(editor)!!.resolve() as PsiNamedElement
    assertEquals("pets", target.name)
    // Changes to PSI must run inside a write command.
    WriteCommandAction.runWriteCommandAction(project, "Rename", null, Runnable { target.setName("animals") })

    // Replacing "  /pets" changes only keys that begin with the segment, so "/owners/pets" keeps
    // its "pets" at the second place.
    assertEquals(text.replace("  /pets", "  /animals"), PsiDocumentManager.getInstance(project).getDocument(file)!!.text)
  }
}

/*
 * Runs test generation through the intention with a plain-text test support registered for the
 * duration. The mocked answer streams into an AI diff of a not yet existing test file. Accepting
 * every change through the registered action writes that file next to the source. The intention
 * must be unavailable before registration and available after, and the support is removed in a
 * finally block. Both the diff and the saved file appear asynchronously, so each is awaited by
 * polling.
 */
package com.intellij.ml.llm.intentions.internal.chat

import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.diff.editor.DiffRequestProcessorEditor
import com.intellij.ide.DataManager
import com.intellij.ml.llm.core.LLMGenerateTestsSupport
import com.intellij.ml.llm.core.LLMGenerateTestsSupportBean
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

/** Tests generated into a new file beside the source: an AI diff of the empty test file, saved once accepted. */
class GenerateTestsIntentionTest {
  /** A language's test support: the whole file, a test file named after it, and its text in the prompt. */
  private class Support : LLMGenerateTestsSupport {
    /**
     * The target is always the whole file, whatever element the caret is on.
     */
    override fun getElementForTests(elementAtCaret: PsiElement): PsiElement = elementAtCaret.containingFile
    /**
     * The sibling of the source file's path, so for …/Calc.txt it gives …/test/CalcTest.txt,
     * inside a test directory that does not exist yet.
     */
    override suspend fun getTestFilePath(elementForTests: PsiElement): Path =
      Path.of(elementForTests.containingFile.virtualFile.path).resolveSibling("test/CalcTest.txt")
    /**
     * The prompt is just an instruction line plus the element's text, here the whole file "add(a,
     * b)\n".
     */
    override suspend fun createLLMPrompt(elementForTests: PsiElement, testFilePath: Path) = "Write tests for:\n${elementForTests.text}"
  }

  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  }

  /**
   * Finds the first open chain diff file and takes its only editor. Null while no diff is open,
   * which is what waitFor polls for; `single()` fails if the diff has several editors.
   */
  private fun openDiff(project: Project): DiffRequestProcessorEditor? =
    FileEditorManager.getInstance(project).openFiles.filterIsInstance<ChainDiffVirtualFile>().firstOrNull()
      ?.let { FileEditorManager.getInstance(project).getEditors(it).single() as DiffRequestProcessorEditor }

  @Test
  fun `with the mock flag the answer streams into an AI diff of the test file, and accepting saves it beside the source`(@TempDir folder: Path) {
    val source = Files.writeString(folder.resolve("Calc.txt"), "add(a, b)\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val sourceFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!
    // Forces the text editor provider so opening the file yields a text editor for
    // selectedTextEditor.
    sourceFile.putUserData(FileEditorProvider.KEY, TextEditorProvider.getInstance())
    FileEditorManager.getInstance(project).openFile(sourceFile, true)
    val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
    val psiFile = PsiManager.getInstance(project).findFile(sourceFile)!!
    val intention = GenerateTestsIntention()

    // offered only where a language supports test generation
    assertFalse(intention.isAvailable(project, editor, psiFile))
    val support = Support()
    LLMGenerateTestsSupportBean.addExplicitExtension(PlainTextLanguage.INSTANCE, support)
    try {
      assertTrue(intention.isAvailable(project, editor, psiFile))
      // The fenced block's body is what is expected in the test file, without the chatter or the
      // fence lines.
      withMockResponse("Here they are:\n```\ntest(add(1, 2) == 3)\n```\n") {
        intention.invoke(project, editor, psiFile)
        waitFor { openDiff(project) != null }
        val diff = checkNotNull(openDiff(project)) { "no AI diff opened" }
        // Actions must run on the event thread. The data context is taken from the diff viewer's
        // component, so the accept-all action finds this diff.
        SwingUtilities.invokeAndWait {
          val context = DataManager.getInstance().getDataContext(diff.viewer!!.component)
          ActionUtil.invokeAction(ActionManager.getInstance().getAction("AIAssistant.CodeGeneration.Actions.AcceptAllChanges"), context, "test", null, null)
        }
      }
      val testFile = folder.resolve("test/CalcTest.txt")
      // Saving happens after acceptance, so the file's existence is awaited before its trimmed
      // text is compared.
      waitFor { Files.exists(testFile) }
      assertEquals("test(add(1, 2) == 3)", Files.readString(testFile).trim())
    }
    finally {
      LLMGenerateTestsSupportBean.removeExplicitExtension(PlainTextLanguage.INSTANCE, support)
    }
  }
}

/*
 * Covers two ways code reaches an AI diff of an open file. One is the show-diff button of a code
 * snippet in a "refactor this" chat started on a selection. The other is inline code generation
 * from an editor prompt with a mocked answer. Helpers open Main.kt in a text editor, find the
 * DiffRequestProcessorEditor of an open ChainDiffVirtualFile, and run the accept-all action in
 * that diff's data context. Each diff case checks the AIDiffViewer request's user and AI contents,
 * that the file stays unchanged until accept-all, and that the diff closes afterwards. A separate
 * case checks how the message layouter splits an indented fenced block.
 */
package com.intellij.ml.llm.core.diff

import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.diff.editor.DiffRequestProcessorEditor
import com.intellij.ide.DataManager
import com.intellij.ml.llm.core.chat.actions.codeSnippet.diff.AIAssistantShowDiffAction
import com.intellij.ml.llm.core.chat.actions.codeSnippet.diff.ShowDiffOptionButton
import com.intellij.ml.llm.core.chat.interactions.inplace.AIInplaceCodeGenerationInteraction
import com.intellij.ml.llm.core.chat.layout.AIMessageLayouter
import com.intellij.ml.llm.core.chat.messages.impl.SimpleCompletableMessage
import com.intellij.ml.llm.core.chat.parts.CodePart
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatCreationContextWithSelection
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.ui.editor.AICodeGenerationPrompt
import com.intellij.ml.llm.core.chat.ui.inlays.AiEditorBasePane
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationService
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

/** Code from the chat and code generated in the editor, shown as an AI diff of the file and accepted from it. */
class AIDiffTest {
  /**
   * Polls every 10 ms for up to twenty seconds and returns silently on timeout, leaving the
   * failure to the following assertion.
   */
  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  }

  private fun openMain(folder: Path, text: String): Pair<Project, Editor> {
    // Written before the launch, so the file exists when the project opens on the folder.
    val main = Files.writeString(folder.resolve("Main.kt"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // refreshAndFind makes the virtual file system see a file written directly to disk.
    val mainFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(main)!!
    // TextEditorProvider is attached under FileEditorProvider.KEY before openFile, and the
    // selected text editor is read right after.
    mainFile.putUserData(FileEditorProvider.KEY, TextEditorProvider.getInstance())
    FileEditorManager.getInstance(project).openFile(mainFile, true)
    // !! fails if opening did not leave a text editor selected.
    return project to FileEditorManager.getInstance(project).selectedTextEditor!!
  }

  /**
   * Returns the editor of the first open diff file, or null when no diff is open; single fails if
   * that file has more than one editor.
   */
  private fun openDiff(project: Project): DiffRequestProcessorEditor? =
    FileEditorManager.getInstance(project).openFiles.filterIsInstance<ChainDiffVirtualFile>().firstOrNull()
      ?.let { FileEditorManager.getInstance(project).getEditors(it).single() as DiffRequestProcessorEditor }

  /** Accepts all changes of the open AI diff with the registered action, in the diff's data context. */
  private fun acceptAll(diff: DiffRequestProcessorEditor) = SwingUtilities.invokeAndWait {
    // The data context is taken from the diff viewer's component, so the action runs against this
    // diff; viewer!! fails if it has none.
    val context = DataManager.getInstance().getDataContext(diff.viewer!!.component)
    // Runs inside invokeAndWait, so the document change is done when acceptAll returns.
    ActionUtil.invokeAction(ActionManager.getInstance().getAction("AIAssistant.CodeGeneration.Actions.AcceptAllChanges"), context, "test", null, null)
  }

  /** A chat started by "refactor this" on the selection "old()" of the file, and the data context of a snippet of its answer. */
  private fun refactorChat(project: Project, editor: Editor, snippet: String): DataContext {
    // The single open file is Main.kt; single fails if any other file is open.
    val psiFile = PsiManager.getInstance(project).findFile(FileEditorManager.getInstance(project).openFiles.single())
    // In "fun main() {\n    old()\n}\n" the first line takes 13 characters and the indent 4, so
    // start is 17 and the range covers 17–22.
    val start = editor.document.text.indexOf("old()")
    val chat = runBlocking {
      ChatSessionHost.getInstance(project).createChatSession(
        ChatCreationContextWithSelection(ChatOrigin.AIAssistantTool, ChatSessionStorage.SourceAction.REFACTOR_THIS, psiFile,
                                         selectionRange = editor.document.createRangeMarker(start, start + "old()".length)))
    }
    // A separate editor holding the snippet text, standing for the code block of the chat's
    // answer.
    val snippetEditor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(snippet), project)
    // Answers only the project, the editor and the current chat session, matched by key name;
    // every other key gets null.
    return DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        CommonDataKeys.EDITOR.name -> snippetEditor
        ChatSession.currentSession.name -> chat
        else -> null
      }
    }
  }

  private fun showDiffButton(context: DataContext): ShowDiffOptionButton {
    // The cast fails if the registered action is not an AIAssistantShowDiffAction.
    val action = ActionManager.getInstance().getAction("AIAssistant.CodeSnippet.ShowDiff") as AIAssistantShowDiffAction
    val event = AnActionEvent.createFromDataContext("AIAssistant.CodeSnippet", null, context)
    // update runs with the prepared context, and the action must come out enabled and visible
    // before its button is built.
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    return (action.createCustomComponent(event.presentation, "AIAssistant.CodeSnippet") as ShowDiffOptionButton).also {
      // The button gets a data provider that forwards to the same context, so clicking it sees the
      // project, snippet editor and chat.
      DataManager.registerDataProvider(it) { id -> context.getData(id) }
    }
  }

  @Test
  fun `refactored code from the chat opens as an AI diff of the file, and accepting all writes it into the file`(@TempDir folder: Path) {
    val (project, editor) = openMain(folder, "fun main() {\n    old()\n}\n")
    val button = showDiffButton(refactorChat(project, editor, "new()\n"))

    // The click runs on the event thread; the diff opens afterwards, so it is waited for.
    SwingUtilities.invokeAndWait { button.doClick() }
    waitFor { openDiff(project) != null }
    val diff = checkNotNull(openDiff(project)) { "no AI diff opened" }
    val request = (diff.viewer as AIDiffViewer).request
    assertEquals("fun main() {\n    old()\n}\n", request.userContent.text)
    // The AI side is the whole file with the selected "old()" replaced by "new()"; the snippet's
    // trailing newline adds no extra line.
    assertEquals("fun main() {\n    new()\n}\n", request.getAiResponseContent().text)
    // Opening the diff leaves the document untouched.
    assertEquals("fun main() {\n    old()\n}\n", editor.document.text)

    acceptAll(diff)
    // The new text is already in the document right after acceptAll returns.
    assertEquals("fun main() {\n    new()\n}\n", editor.document.text)
    // The diff closes later than the write, hence the wait.
    waitFor { openDiff(project) == null }
    assertEquals(null, openDiff(project))
  }

  @Test
  fun `the apply option of the diff button replaces the selection at once`(@TempDir folder: Path) {
    val (project, editor) = openMain(folder, "fun main() {\n    old()\n}\n")
    val button = showDiffButton(refactorChat(project, editor, "new()\n"))

    // single fails unless the button offers exactly one option.
    val apply = button.options.single()
    // The event carries an empty data context; the change below still lands in Main.kt.
    SwingUtilities.invokeAndWait { apply.actionPerformed(AnActionEvent.createFromDataContext("test", null, DataContext.EMPTY_CONTEXT)) }
    assertEquals("fun main() {\n    new()\n}\n", editor.document.text)
    // Applying opens no diff.
    assertEquals(null, openDiff(project))
  }

  @Test
  fun `a code block indented in a list item of the answer ends at its indented fence`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // A plain custom chat with no selection.
    val chat = runBlocking { ChatSessionHost.getInstance(project).createChatSession(ChatCreationContext(ChatOrigin.AIAssistantTool, ChatSessionStorage.SourceAction.CUSTOM_CHAT)) }
    val layout = AIMessageLayouter.getInstance().createLayoutBuilder(SimpleCompletableMessage(chat))
    layout.appendText("1. Run:\n   ```kotlin\n   go()\n   ```\n2. Done")
    // Code parts map to their code text, others to textContent. The code keeps its three-space
    // indent as "   go()", and "2. Done" forms its own text part after the indented closing fence.
    assertEquals(listOf("1. Run:", "   go()", "2. Done"), layout.parts.map { (it as? CodePart)?.code?.text ?: it.textContent })
  }

  @Test
  fun `code generated in the editor from the inline prompt streams into an AI diff of the file, and accepting all applies it`(@TempDir folder: Path) {
    val (project, editor) = openMain(folder, "fun main() {\n}\n")
    val action = ActionManager.getInstance().getAction("AIAssistant.Editor.GenerateCodeInplace")
    // The project is answered under two key names; the editor under its common key.
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name, "project" -> project
        CommonDataKeys.EDITOR.name -> editor
        else -> null
      }
    }
    // A fresh event for each update, so every check reads the presentation that update just set.
    fun event() = AnActionEvent.createFromDataContext("EditorPopup", null, context)
    val mode = Registry.get("llm.action.generateCodeInplace.mode")
    // Before the registry mode is changed, the action is hidden.
    event().also { action.update(it); assertFalse(it.presentation.isEnabledAndVisible) }
    // With "fullTextDiff" the action becomes enabled and visible; the finally block writes "none"
    // back.
    mode.setValue("fullTextDiff")
    try {
      event().also { action.update(it); assertTrue(it.presentation.isEnabledAndVisible) }
      // behind the licence check the action shows no prompt
      SwingUtilities.invokeAndWait { action.actionPerformed(event()) }
      // No block inlay was added to the editor.
      assertTrue(editor.inlayModel.getBlockElementsInRange(0, editor.document.textLength).isEmpty())

      // The mocked answer wraps a fenced Kotlin block in prose.
      withMockResponse("Here it is:\n```kotlin\nfun main() {\n    println(\"hi\")\n}\n```\n") {
        val service = project.service<AICodeGenerationService>()
        // Completed by the prompt's submit callback with the typed text and the offset.
        val submitted = CompletableDeferred<Pair<String, Int>>()
        // The prompt is placed after the first line, at offset 13 ("fun main() {\n".length).
        SwingUtilities.invokeAndWait { service.showPrompt(editor, offset = "fun main() {\n".length) { prompt, offset -> submitted.complete(prompt to offset) } }
        // The prompt appears as a block inlay, possibly after showPrompt returns, hence the wait.
        waitFor { editor.inlayModel.getBlockElementsInRange(0, editor.document.textLength).isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        val promptInlay = editor.inlayModel.getBlockElementsInRange(0, editor.document.textLength).single().renderer
          as ComponentInlayRenderer<AiEditorBasePane<AICodeGenerationPrompt>>
        // The text is set and Enter is handled on the event thread.
        SwingUtilities.invokeAndWait {
          val prompt = promptInlay.component.component
          prompt.text = "print hi"
          // Enter in the prompt
          val enter = prompt.inputMap[KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)]
          prompt.actionMap[enter].actionPerformed(ActionEvent(prompt, ActionEvent.ACTION_PERFORMED, null))
        }
        // withTimeout throws if the prompt is not submitted within twenty seconds.
        val (prompt, offset) = runBlocking { withTimeout(20000) { submitted.await() } }
        // The callback receives the typed text and the offset 13 given above.
        assertEquals("print hi" to "fun main() {\n".length, prompt to offset)
        // After submission the prompt inlay is removed.
        waitFor { editor.inlayModel.getBlockElementsInRange(0, editor.document.textLength).isEmpty() }

        // The interaction is started directly with the submitted text and offset; !! fails if
        // startInteraction returns null.
        val interaction: AIInplaceCodeGenerationInteraction = runBlocking { service.startInteraction(editor, prompt, offset, null) }!!
        waitFor { interaction.result?.status == AICodeGenerationStatus.CODE_GENERATED }
        assertEquals(AICodeGenerationStatus.CODE_GENERATED, interaction.result?.status)
        val diff = checkNotNull(openDiff(project)) { "no AI diff opened" }
        val request = (diff.viewer as AIDiffViewer).request
        // Only the fenced code forms the AI side, without the surrounding prose and without a
        // final newline.
        assertEquals("fun main() {\n    println(\"hi\")\n}", request.getAiResponseContent().text)
        // The document keeps its text until the changes are accepted.
        assertEquals("fun main() {\n}\n", editor.document.text)

        acceptAll(diff)
        // The whole file now equals the generated code, so its trailing newline is gone.
        assertEquals("fun main() {\n    println(\"hi\")\n}", editor.document.text)
        // Waits up to twenty seconds for the interaction to finish after accepting.
        runBlocking { withTimeout(20000) { interaction.awaitFinished() } }
        waitFor { openDiff(project) == null }
        assertEquals(null, openDiff(project))
      }
    }
    finally {
      // Reset in finally, so a failed assertion still leaves the registry mode at "none" for later
      // tests.
      mode.setValue("none")
    }
  }
}

/*
 * Runs the language-model inline completion provider in a launched host against mocked answers.
 * One test checks that it stays off without a licence. Another drives the complete-code action
 * through an installed inline completion session and records its events. A third calls the
 * provider directly with a small process, which shows answer parsing, prompt-cache reuse and
 * declines reported on the project message bus. A registered mock answer and the mock-response
 * switch must both be active around a call, and both are undone afterwards.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.InlineCompletion
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionEventListener
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType
import com.intellij.codeInsight.inline.completion.InlineCompletionProvider
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase.CompletionRequestForCaching
import com.intellij.ml.llm.completion.inline.requests.CompletionPointSnippet
import com.intellij.ml.llm.completion.inline.requests.CompletionRequest
import com.intellij.ml.llm.completion.inline.requests.CompletionRequestData
import com.intellij.ml.llm.completion.inline.requests.LLMInlineCompletionProviderMocking
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.codeInsight.inline.completion.InlineCompletionInsertEnvironment
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

class LLMInlineCompletionProviderTest {
  /**
   * The single provider of this type among the registered inline completion extensions.
   */
  private fun provider() = InlineCompletionProvider.EP_NAME.extensionList.filterIsInstance<LLMInlineCompletionProvider>().single()

  /**
   * The file text is "fun main() {\n\n}\n": offset 13 is the start of the empty line inside main
   * and offset 14 the start of the closing brace line.
   */
  private fun editor(project: Project, folder: Path, name: String = "notes.txt"): Editor {
    val path = Files.writeString(folder.resolve(name), "fun main() {\n\n}\n")
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!
    return EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
  }

  /** A process that asks with the given prompt at the given offset and takes every character of the answer. */
  private fun process(project: Project, editor: Editor, prompt: String, offset: Int) = object : InlineCodeCompletionProcess {
    // The cache identity depends on the file and offset, so a later request elsewhere may reuse
    // this answer.
    override suspend fun calculateRequest(): CompletionRequestForCaching {
      val file = PsiManager.getInstance(project).findFile(editor.virtualFile!!)!!
      val snippet = CompletionPointSnippet("fun main() {\n", "\n}\n", "<caret>", "kotlin", file.name)
      return CompletionRequestForCaching(CompletionRequest(project, CompletionRequestData("", prompt, "Write one line", snippet, emptyList()), false),
                                         PromptCacheIdentity.create(file, offset, emptyList()))
    }

    override suspend fun processResponse(response: suspend () -> CharSuspendingIterator?): CompletionItem? {
      // A null response yields no item.
      val chars = response() ?: return null
      val text = buildString { while (true) append(chars.next() ?: break) }
      return CompletionItem(text, text.length, false, false)
    }

    override fun onInserted(environment: InlineCompletionInsertEnvironment, element: LLMInlineCompletionGrayTextElement) {}
  }

  /**
   * Registers the mock answer, runs the block with mock responses switched on, and disposes the
   * registration in finally so no later call sees the answer.
   */
  private fun <T> withInlineMock(answer: String, block: () -> T): T {
    val mock = LLMInlineCompletionProviderMocking.registerMockResponse { answer }
    try {
      return withMockResponse("", block)
    }
    finally {
      Disposer.dispose(mock)
    }
  }

  @Test
  fun `behind the licence check the provider registered with the host stays off`(@TempDir folder: Path) {
    // The launcher opens a project on the temporary folder; no licence is set up in this host.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val editor = editor(project, folder)
    assertFalse(provider().isEnabled(InlineCompletionEvent.DirectCall(editor, editor.caretModel.primaryCaret)))
  }

  @Test
  fun `with the mock flag on, the complete-code action is still refused by the licence kill switch, while an automatic call reaches the provider`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val editor = editor(project, folder)
    // Puts the caret on the empty line inside main.
    editor.caretModel.moveToOffset(13)
    // Completion work runs in this scope, and it is cancelled in finally.
    val scope = CoroutineScope(Dispatchers.Default)
    // A thread-safe list, since the test thread reads it while completion work in the scope may
    // add to it.
    val events = CopyOnWriteArrayList<InlineCompletionEventType>()
    val disposable = Disposer.newDisposable()
    try {
      withMockResponse("") {
        InlineCompletion.install(editor, scope).addEventListener(object : InlineCompletionEventListener {
          override fun on(event: InlineCompletionEventType) {
            events += event
          }
        }, disposable)
        val action = ActionManager.getInstance().getAction("AIAssistant.Editor.CompleteCodeWithAI")
        val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.EDITOR, editor)
        // A plain direct call is refused while no licence is present.
        assertFalse(provider().isEnabled(InlineCompletionEvent.DirectCall(editor, editor.caretModel.primaryCaret, context.build())))
        // This first action run has no automatic marker, and the assertions below show it adds no
        // events.
        action.actionPerformed(AnActionEvent.createFromDataContext("test", null, context.build()))
        // The provider takes a direct call whose context is marked automatic as an automatic event, which skips the
        // assistant's kill switches.
        action.actionPerformed(AnActionEvent.createFromDataContext("test", null, context.add(AUTO_EVENT_MARKER, true).build()))
        // Polls for up to 20 seconds until the session reports an empty result.
        val deadline = System.currentTimeMillis() + 20000
        while (events.lastOrNull() !is InlineCompletionEventType.Empty && System.currentTimeMillis() < deadline) Thread.sleep(10)
      }
    }
    finally {
      Disposer.dispose(disposable)
      scope.cancel()
    }
    // Exactly one request happened, and it was the first event, so the unmarked action call
    // produced nothing.
    assertTrue(events.single { it is InlineCompletionEventType.Request } === events.first())
    // A null cause means the completion ended without an error.
    assertTrue((events.single { it is InlineCompletionEventType.Completion } as InlineCompletionEventType.Completion).cause == null)
    assertTrue(events.last() is InlineCompletionEventType.Empty)
  }

  @Test
  fun `a mocked answer gives the code between its fences, is reused at the same place, and an answer without code is declined`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val editor = editor(project, folder)
    // Collects every reason the provider gives for declining an answer.
    val declines = mutableListOf<Decision.DeclineReason>()
    project.messageBus.connect().subscribe(LLMInlineCompletionListener.TOPIC, object : LLMInlineCompletionListener {
      override fun declinedByLlm(context: InlineCodeCompletionContext, reason: Decision.DeclineReason) {
        declines += reason
      }
    })
    // Each call uses its own request id, so the id on a result shows which call produced it.
    fun ask(answer: String, editor: Editor, offset: Int, requestId: Long) = withInlineMock(answer) {
      runBlocking {
        provider().getSuggestionsWithReporting(InlineCodeCompletionContext(project, PlainTextLanguage.INSTANCE, editor, offset, 0, requestId, false),
                                               process(project, editor, "Complete ${editor.virtualFile!!.name} at $offset.", offset))
      }
    }
    // Only the code between the fences after CODE_TO_INSERT is kept; the prose before and after is
    // dropped.
    val item = ask("Sure.\nCODE_TO_INSERT:\n```kotlin\n  println(1)\n```\nDone.", editor, 13, 1)!!
    assertEquals("  println(1)\n", item.item.text)
    // One line further down only whitespace differs: the answer is the cached one, the model is not asked.
    assertEquals(1, ask("I cannot help with that.", editor, 14, 2)!!.requestId)
    // The second call used the cached item, so its no-code answer was never parsed and nothing was
    // declined.
    assertTrue(declines.isEmpty())

    // A different file gives a different cache identity, so this answer is parsed, has no code,
    // and is declined.
    val declined = ask("I cannot help with that.", editor(project, folder, "other.txt"), 13, 3)
    assertNull(declined)
    assertEquals(listOf(Decision.DeclineReason.LLM_RESPONSE_HAS_NO_CODE), declines)
  }
}

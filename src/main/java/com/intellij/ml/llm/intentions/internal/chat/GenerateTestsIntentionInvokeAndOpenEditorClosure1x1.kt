/*
 * Runs the editor variant of test generation. It opens a temporary chat session and creates an
 * empty in-memory PSI file named after the target path. A full-text diff generation interaction
 * then writes into an editor over that file, and the code waits until it finishes. The generated
 * text and elapsed time are logged whether the wait succeeds or throws; the document is then
 * committed, saved to the target path and opened. Any exception is logged as an unsuccessful
 * finish and rethrown.
 */
package com.intellij.ml.llm.intentions.internal.chat

import com.intellij.lang.Language
import com.intellij.ml.llm.core.chat.interactions.inplace.AIFullTextDiffCodeGenerationInteraction
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.util.TimeoutUtil
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path
import kotlin.io.path.name

/**
 * Generates tests for `elementForTests` into a temporary in-memory file via a diff code generation interaction,
 * then saves that file to `testFilePath` and opens it in the editor.
 */
@Suppress("UnstableApiUsage")
internal class GenerateTestsIntentionInvokeAndOpenEditorClosure1x1(
  private val project: Project,
  private val intention: GenerateTestsIntention,
  private val element: PsiElement,
  private val testFilePath: Path,
  private val language: Language,
  private val prompt: String,
  private val logger: CommonLoggerService,
  private val activity: CompositeStatisticsIdeActivity,
  private val elementForTests: PsiElement,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(p1: CoroutineScope) {
    try {
      // error throws IllegalStateException, which the outer catch logs as a failed generation
      // before rethrowing.
      val host = project.getService(ChatSessionHost::class.java)
                 ?: error("Cannot find service ${ChatSessionHost::class.java.name} in $project (classloader=${ChatSessionHost::class.java.classLoader})")

      val chat = host.createTempChatSession(intention.getChatCreationContext(element.containingFile))

      val file: PsiFile = PsiFileFactory.getInstance(project).createFileFromText(testFilePath.name, language, "")!!
      val editorForDiff = intention.createEmptyEditor(file)

      val interaction = AIFullTextDiffCodeGenerationInteraction(project, editorForDiff, chat)
      interaction.start(prompt, 0)
      val startedTime = System.nanoTime()
      try {
        interaction.awaitFinished()
      } finally {
        // Being in finally, this logs the response text and duration even when awaitFinished
        // throws or the coroutine is cancelled, so partial output is still recorded.
        val duration = TimeoutUtil.getDurationMillis(startedTime)
        logger.logTestGenerationResponseAndReview(activity,
                                                  duration,
                                                  editorForDiff.document.text,
                                                  elementForTests,
                                                  language)
      }

      logger.logTestGenerationFinished(activity, true, elementForTests, language)

      // Commits the document so the PSI file matches the generated text before it is saved.
      PsiDocumentManager.getInstance(project).commitDocument(file.viewProvider.document!!)

      // A null from saveFile ends the run without opening an editor, although the finish has
      // already been logged as successful.
      val savedFile = intention.saveFile(testFilePath, file) ?: return

      FileEditorManager.getInstance(project).openFile(savedFile.virtualFile, true, true)
    } catch (e: Exception) {
      logger.logTestGenerationFinished(activity, false, elementForTests, language)
      throw e
    }
  }
}

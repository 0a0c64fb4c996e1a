/*
 * Generates tests for a code element in three steps, each of which can end the run early. It first
 * looks up a test file path in a background task and stops if none is found. It then collects a
 * prompt in a second background task and stops if that yields null. Finally it logs the request
 * with its timing and runs the editor step on the UI thread.
 */
package com.intellij.ml.llm.intentions.internal.chat

import com.intellij.lang.Language
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.LLMGenerateTestsSupport
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiElement
import com.intellij.util.TimeoutUtil
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A suspend function value over a CoroutineScope. elementForTests drives the path lookup, prompt
 * and logging, while element only reaches the final UI-thread step.
 */
internal class GenerateTestsIntentionInvokeAndOpenEditorClosure(
  private val project: Project,
  private val logger: CommonLoggerService,
  private val activity: CompositeStatisticsIdeActivity,
  private val elementForTests: PsiElement,
  private val language: Language,
  private val languageSupport: LLMGenerateTestsSupport,
  private val intention: GenerateTestsIntention,
  private val element: PsiElement,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // A null path returns silently, before any prompt work or logging.
    val targetPath: Path = withBackgroundProgress(project, LLMBundle.message("llm.test.generation.search.test.location")) {
      languageSupport.getTestFilePath(elementForTests)
    } ?: return

    // Only the prompt collection is measured for the request statistics
    val startCreatePromptTs = System.nanoTime()
    // A null prompt returns before the request is logged, so no statistics are recorded for that
    // run.
    val prompt: String = withBackgroundProgress(
      project,
      LLMBundle.message("code.context.collector.progress.searching.for.usage.examples.title"),
      GenerateTestsIntentionInvokeAndOpenEditorPromptClosure1x1(languageSupport, elementForTests, targetPath),
    ) ?: return
    // The elapsed time is counted from the nanoTime start and reported in milliseconds.
    val getPromptDuration = TimeoutUtil.getDurationMillis(startCreatePromptTs)
    logger.logTestGenerationRequest(activity, getPromptDuration, prompt, elementForTests, language)

    // The closure is the block for withContext, so it runs on the UI thread and receives every
    // value gathered above.
    withContext(
      Dispatchers.EDT,
      GenerateTestsIntentionInvokeAndOpenEditorClosure1x1(
        project, intention, element, targetPath, language, prompt, logger, activity, elementForTests
      ),
    )
  }
}

/*
 * Acts as a suspending closure that runs the file conversion job under a background progress,
 * whose title names the target language. It passes all of its constructor values to
 * FileConvertLanguageIntentionLaunchConvertFileJobClosure1x1, which does the work. That call lists
 * source before target, the reverse of this class's own parameter order.
 */
package com.intellij.ml.llm.intentions.conversion

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope

/** Runs the file conversion under a background progress titled with the target language. */
internal class FileConvertLanguageIntentionLaunchConvertFileJobClosure(
  private val project: Project,
  private val targetLanguage: PasteConvertLanguage,
  private val sourceLanguage: PasteConvertLanguage,
  private val sourceText: String,
  private val activity: CompositeStatisticsIdeActivity,
  private val editor: Editor,
  private val file: PsiFile,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Suspends until the wrapped action completes, and the progress stays visible for that whole
    // time.
    withBackgroundProgress(
      project,
      LLMBundle.message("file.convert.process.title.sending", targetLanguage.displayName),
      FileConvertLanguageIntentionLaunchConvertFileJobClosure1x1(project, sourceLanguage, targetLanguage, sourceText, activity, editor, file)
    )
  }
}

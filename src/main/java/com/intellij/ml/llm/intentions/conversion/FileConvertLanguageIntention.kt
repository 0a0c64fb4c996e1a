/*
 * Converts a whole file into another language through an LLM request and applies the result in the
 * editor. Availability comes from the registry: the file's language must map to a supported set
 * that contains the subclass's target language, excluding the source language itself. Invoking it
 * logs a start event, checks AI readiness, then launches a coroutine in the project's LLM scope
 * under background progress that sends the request, collects the streamed reply, extracts code and
 * passes it to the editor transformations. Every path closes the logged activity with a finish
 * state, and errors become notifications or a logged error.
 */
package com.intellij.ml.llm.intentions.conversion

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.Language
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.prepareAiForUse
import com.intellij.ml.llm.core.showErrorNotification
import com.intellij.ml.llm.core.grazieAPI.ErrorStateDescriptor
import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.ml.llm.core.grazieAPI.getErrorDescriptor
import com.intellij.ml.llm.core.grazieAPI.sendFileConvertTaskRequest
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.ml.llm.core.statistics.FinishState
import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.ml.llm.intentions.conversion.editor.EditorTransformations
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguageRegistry
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.progressReporter
import com.intellij.psi.PsiFile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.InternalCoroutinesApi

private val logger = logger<FileConvertLanguageIntention>()

/**
 * Subclasses supply only the target language, which also serves as the intention's family name and
 * text.
 */
abstract class FileConvertLanguageIntention : IntentionAction {
  abstract fun getTargetLanguage(): PasteConvertLanguage

  override fun getFamilyName(): String = getTargetLanguage().displayName

  override fun getText(): String = getTargetLanguage().displayName

  // The request runs asynchronously, so the intention is not wrapped in a write action.
  override fun startInWriteAction(): Boolean = false

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    if (file == null) return false

    val sourceLanguage = PasteConvertLanguageRegistry.getFileLanguage(file) ?: return false
    val supportedLanguages = PasteConvertLanguageRegistry.getSupportedLanguages(sourceLanguage) ?: return false
    // Removing the source language means a file is never offered a conversion to its own language.
    // For example, a Java file with target Java returns false even if Java is in the supported
    // set.
    return supportedLanguages.filter { it != sourceLanguage }.contains(getTargetLanguage())
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (file == null || editor == null) return
    val sourceLanguage = PasteConvertLanguageRegistry.getFileLanguage(file) ?: return
    // The text is captured once here, so edits made while the request is running are not sent.
    val sourceText = file.text

    val activity = CommonLoggerService.getInstance().logFileConvertStarted(
      project = project,
      sourceLanguage = sourceLanguage,
      targetLanguage = getTargetLanguage(),
      fileContent = sourceText
    )

    // When AI preparation fails, the activity is closed as NOT_AUTHENTICATED with empty output and
    // no job is launched.
    if (!prepareAiForUse(project)) {
      CommonLoggerService.getInstance().logFileConvertFinished(project, activity, getTargetLanguage(), sourceLanguage, sourceText, "", FinishState.NOT_AUTHENTICATED)
      return
    }
    convertFile(project, editor, file, activity, sourceText, sourceLanguage, getTargetLanguage())
  }

  @OptIn(InternalCoroutinesApi::class)
  private fun convertFile(
    project: Project,
    editor: Editor,
    file: PsiFile,
    activity: CompositeStatisticsIdeActivity,
    sourceText: String,
    sourceLanguage: PasteConvertLanguage,
    targetLanguage: PasteConvertLanguage
  ) {
    // With onCancelling the handler runs as soon as cancellation begins, and invokeImmediately
    // runs it at once if the job has already finished. Normal completion passes null and logs
    // nothing here, because convertFileAndApply logs success itself. It also catches every
    // non-cancellation throwable, so the ERROR branch covers failures outside that try.
    launchConvertFileJob(project, editor, file, activity, sourceText, sourceLanguage, targetLanguage)
      .invokeOnCompletion(onCancelling = true, invokeImmediately = true) { e ->
        if (e is CancellationException) {
          CommonLoggerService.getInstance().logFileConvertFinished(project, activity, targetLanguage, sourceLanguage, sourceText, "", FinishState.CANCEL)
        } else if (e != null) {
          CommonLoggerService.getInstance().logFileConvertFinished(project, activity, targetLanguage, sourceLanguage, sourceText, "", FinishState.ERROR)
        }
      }
  }

  // The Job is returned so callers can cancel it or wait on it.
  fun launchConvertFileJob(
    project: Project,
    editor: Editor,
    file: PsiFile,
    activity: CompositeStatisticsIdeActivity,
    sourceText: String,
    sourceLanguage: PasteConvertLanguage,
    targetLanguage: PasteConvertLanguage
  ) : Job =
    LLMCoroutineScope.getScope(project).launch {
      withBackgroundProgress(project, LLMBundle.message("file.convert.process.title.sending", targetLanguage.displayName)) {
        convertFileAndApply(project, sourceLanguage, targetLanguage, sourceText, activity, editor, file)
      }
    }

  private suspend fun CoroutineScope.convertFileAndApply(
    project: Project,
    sourceLanguage: PasteConvertLanguage,
    targetLanguage: PasteConvertLanguage,
    sourceText: String,
    activity: CompositeStatisticsIdeActivity,
    editor: Editor,
    file: PsiFile
  ) {
    try {
      // The returned flow may be null; the collection step below treats that as an empty response.
      val flow = sendFileConvertTaskRequest(
        project = project,
        sourceLanguage.displayName,
        targetLanguage.displayName,
        sourceText,
      )

      // This chat mirrors the request parameters and is used here only for statistics and budget
      // logging.
      val chat = LLMChat.build {
        user("Source language:\n${sourceLanguage.displayName}\nTarget Language:\n${targetLanguage.displayName}\nFile:\n${sourceText}")
      }

      CommonLoggerService.getInstance().logFileConvertRequestSent(targetLanguage, sourceLanguage, chat, activity)
      AIFeatureBudgetStatistics.logFeatureBudgetSent(project, AIFeatureBudgetStatistics.FileConvert, chat)

      // The reporter may be absent, in which case the phase text update is simply skipped.
      progressReporter?.rawReporter()?.text(LLMBundle.message("file.convert.process.title.receiving", targetLanguage.displayName))
      // Streamed chunks are concatenated in order. For example, ["```kot", "lin\nfun"] yields
      // "```kotlin\nfun", which the processor then strips to the code.
      val text = flow?.toList()?.joinToString("") ?: ""
      val fileContent = ResponseProcessor().extractCodeFromResponse(text)

      // Prefer the IDE's registered extension for the target language, falling back to the language's own default
      val targetFileExtension = (Language.findLanguageByID(targetLanguage.ideaId)?.associatedFileType?.defaultExtension
                                 ?: targetLanguage.defaultExtension)!!

      val editorTransformations = EditorTransformations(project, editor)
      // Only the base name is kept, so Main.java converted with extension kt becomes Main plus kt.
      val fileName = file.virtualFile.nameWithoutExtension
      editorTransformations.applyFileConversion(fileContent, fileName, targetFileExtension, file)

      // The raw response text is logged, not the extracted code.
      CommonLoggerService.getInstance().logFileConvertFinished(project, activity, targetLanguage, sourceLanguage, sourceText, text, FinishState.SUCCEED)
    } catch (e: CancellationException) {
      // Rethrowing lets the coroutine cancel normally, so the completion handler records CANCEL
      // instead of this block recording ERROR.
      throw e
    } catch (t: Throwable) {
      CommonLoggerService.getInstance().logFileConvertFinished(project, activity, targetLanguage, sourceLanguage, sourceText, "", FinishState.ERROR)
      val descriptor = t.getErrorDescriptor()
      if (descriptor != null) {
        // An oversized request gets a fixed informative message in place of its own descriptor.
        // Errors without any descriptor are not shown to the user and go to the log instead.
        if (t is HTTPStatusException.ContentTooLarge) {
          showErrorNotification(project, ErrorStateDescriptor.Informative(LLMBundle.message("file.convert.file.too.large")))
        }
        else {
          showErrorNotification(project, descriptor)
        }
      }
      else {
        logger.error(t)
      }
    }
  }
}

/*
 * Creates and advances paired statistics activities for the assistant's actions. The usual order
 * is as follows: a started method builds a CompositeStatisticsIdeActivity from the matching
 * AIAssistantEventLogger and LLMEventLogger definitions, the caller passes that object to the
 * request-sent or stage methods, and then to the matching finished method. Event data is passed as
 * lambdas, many of them built by closure classes, so it is computed only when the activity logs
 * it. Refactoring logs only the FUS side. Code generation uses its own
 * CompositeCodeGenerationActivity, and test generation also adds a shared helper for its finished
 * fields.
 */
package com.intellij.ml.llm.core.statistics

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.ml.llm.core.statistics.fus.AIAssistantEventLogger
import com.intellij.ml.llm.core.statistics.llmc.LLMEventLogger
import com.intellij.ml.llm.intentions.conversion.language.LanguageDetectionMechanism
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage
import com.intellij.ml.llm.intentions.editor.WriteDocumentationInvokeState
import com.intellij.ml.llm.core.statistics.llmc.RESPONSE
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummary
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Logs each AI action twice: to usage statistics (AIAssistantEventLogger, no texts) and to the LLMC
 * log (LLMEventLogger, texts as request private data). The feature budget of a successful answer
 * is logged in the background.
 */
@Service(Service.Level.APP)
class CommonLoggerService(private val scope: CoroutineScope) {
  companion object {
    fun getInstance(): CommonLoggerService = service()

    /**
     * Builds the finished fields of a test generation: SUCCEED first, then the target element's
     * class and language from the receiver. For a failed run this gives three pairs: SUCCEED
     * false, the element class and the language.
     */
    internal fun logTestGenerationFinishedGetData(succeed: Boolean,
                                                  receiver: CommonLoggerService,
                                                  element: PsiElement,
                                                  language: Language): List<EventPair<*>> =
      listOf(SUCCEED with succeed) + receiver.getTargetElementFields(element, language)
  }

  /**
   * Logs the element's runtime class, i.e. the concrete PSI implementation, not the declared
   * parameter type.
   */
  fun getTargetElementFields(element: PsiElement, language: Language): List<EventPair<*>> =
    getTargetElementFields(element.javaClass, language)

  /**
   * Always yields exactly two pairs, the element class and the language, which match the
   * TARGET_ELEMENT and Language fields that the test and documentation activities register.
   */
  fun getTargetElementFields(clazz: Class<out PsiElement>, language: Language): List<EventPair<*>> =
    listOf(TARGET_ELEMENT with clazz, EventFields.Language with language)

  // Paste conversion

  internal fun logPasteConvertStarted(project: Project,
                                      fileLanguage: PasteConvertLanguage,
                                      pastedLanguage: PasteConvertLanguage,
                                      pastedSnippet: String,
                                      detectionMechanism: LanguageDetectionMechanism): CompositeStatisticsIdeActivity =
    CompositeStatisticsIdeActivity(
      AIAssistantEventLogger.PASTE_CONVERT.started(
        project, CommonLoggerServiceLogPasteConvertStartedClosure(fileLanguage, pastedLanguage, pastedSnippet, detectionMechanism)),
      LLMEventLogger.PASTE_CONVERT.started(
        project, CommonLoggerServiceLogPasteConvertStartedClosure2(fileLanguage, pastedLanguage, pastedSnippet, detectionMechanism)),
    )

  /**
   * The FUS stage gets only the two languages. The LLMC stage also gets the chat body.
   */
  internal fun logPasteConvertRequestSent(pastedLanguage: PasteConvertLanguage,
                                          fileLanguage: PasteConvertLanguage,
                                          body: LLMChat,
                                          activity: CompositeStatisticsIdeActivity) {
    activity.fusActivity.stageStarted(AIAssistantEventLogger.PASTE_CONVERT_REQUEST_SENT,
                                      CommonLoggerServiceLogPasteConvertRequestSentClosure(fileLanguage, pastedLanguage))
    activity.llmcActivity.stageStarted(LLMEventLogger.PASTE_CONVERT_REQUEST_SENT,
                                       CommonLoggerServiceLogPasteConvertRequestSentClosure2(body, fileLanguage, pastedLanguage))
  }

  internal fun logPasteConvertFinished(project: Project,
                                       activity: CompositeStatisticsIdeActivity,
                                       pastedLanguage: PasteConvertLanguage,
                                       fileLanguage: PasteConvertLanguage,
                                       snippet: String,
                                       response: String,
                                       finishState: FinishState) {
    // This supplier is built now but invoked only inside the finished lambda, when the activity
    // logs. FINISH_STATE is appended after the conversion fields.
    val fusData = CommonLoggerServiceLogPasteConvertFinishedFusDataSupplierClosure(pastedLanguage, fileLanguage, snippet)
    activity.fusActivity.finished { fusData() + (AIAssistantEventLogger.FINISH_STATE with finishState) }
    activity.llmcActivity.finished(CommonLoggerServiceLogPasteConvertFinishedClosure2(fileLanguage, pastedLanguage, snippet, response))
    // Only a SUCCEED finish starts background work with the response. Any other finish state logs
    // the two finish events and nothing more.
    if (finishState == FinishState.SUCCEED) {
      // Launched on the service's coroutine scope, so this method returns before the closure runs
      // with the project and the response.
      scope.launch(block = CommonLoggerServiceLogPasteConvertFinishedClosure(project, response))
    }
  }

  // File conversion

  internal fun logFileConvertStarted(project: Project,
                                     sourceLanguage: PasteConvertLanguage,
                                     targetLanguage: PasteConvertLanguage,
                                     fileContent: String): CompositeStatisticsIdeActivity =
    CompositeStatisticsIdeActivity(
      AIAssistantEventLogger.FILE_CONVERT.started(
        project, CommonLoggerServiceLogFileConvertStartedClosure(sourceLanguage, targetLanguage, fileContent)),
      LLMEventLogger.FILE_CONVERT.started(
        project, CommonLoggerServiceLogFileConvertStartedClosure2(sourceLanguage, targetLanguage, fileContent)),
    )

  /**
   * Same split as paste conversion: languages only for FUS, with the chat body added for LLMC.
   */
  internal fun logFileConvertRequestSent(targetLanguage: PasteConvertLanguage,
                                         sourceLanguage: PasteConvertLanguage,
                                         body: LLMChat,
                                         activity: CompositeStatisticsIdeActivity) {
    activity.fusActivity.stageStarted(AIAssistantEventLogger.FILE_CONVERT_REQUEST_SENT,
                                      CommonLoggerServiceLogFileConvertRequestSentClosure(sourceLanguage, targetLanguage))
    activity.llmcActivity.stageStarted(LLMEventLogger.FILE_CONVERT_REQUEST_SENT,
                                       CommonLoggerServiceLogFileConvertRequestSentClosure2(body, sourceLanguage, targetLanguage))
  }

  internal fun logFileConvertFinished(project: Project,
                                      activity: CompositeStatisticsIdeActivity,
                                      targetLanguage: PasteConvertLanguage,
                                      sourceLanguage: PasteConvertLanguage,
                                      fileText: String,
                                      response: String,
                                      finishState: FinishState) {
    // Same finish sequence as paste conversion, here with the target and source languages and the
    // whole file text.
    val fusData = CommonLoggerServiceLogFileConvertFinishedFusDataSupplierClosure(targetLanguage, sourceLanguage, fileText)
    activity.fusActivity.finished { fusData() + (AIAssistantEventLogger.FINISH_STATE with finishState) }
    activity.llmcActivity.finished(CommonLoggerServiceLogFileConvertFinishedClosure2(sourceLanguage, targetLanguage, fileText, response))
    if (finishState == FinishState.SUCCEED) {
      scope.launch(block = CommonLoggerServiceLogFileConvertFinishedClosure(project, response))
    }
  }

  // Commit message generation

  fun logCommitGenerationStarted(project: Project, numberOfFiles: Int): CompositeStatisticsIdeActivity =
    CompositeStatisticsIdeActivity(
      AIAssistantEventLogger.COMMIT_GENERATION.started(project) {
        // filterNotNull drops the absent entries the closure yields, so only present pairs reach
        // the event.
        CommonLoggerServiceLogCommitGenerationStartedClosure(numberOfFiles)().filterNotNull()
      },
      LLMEventLogger.COMMIT_GENERATION.started(project) {
        CommonLoggerServiceLogCommitGenerationStartedClosure2(numberOfFiles)().filterNotNull()
      },
    )

  /**
   * profile may be null. Only the LLMC stage gets the chat request parameters extracted from the
   * profile and the body.
   */
  fun logCommitGenerationRequestSent(activity: CompositeStatisticsIdeActivity, numberOfFiles: Int, profile: String?, body: LLMChat) {
    activity.fusActivity.stageStarted(AIAssistantEventLogger.COMMIT_GENERATION_SENT) {
      CommonLoggerServiceLogCommitGenerationRequestSentClosure(numberOfFiles)().filterNotNull()
    }
    activity.llmcActivity.stageStarted(LLMEventLogger.COMMIT_GENERATION_SENT) {
      CommonLoggerServiceLogCommitGenerationRequestSentClosure2(numberOfFiles)().filterNotNull() +
      LLMEventLogger.extractChatRequestParameters(profile, body)
    }
  }

  fun logCommitGenerationFinished(project: Project,
                                  activity: CompositeStatisticsIdeActivity,
                                  numberOfFiles: Int,
                                  suggestion: String,
                                  finishState: FinishState) {
    val fusData = CommonLoggerServiceLogCommitGenerationFinishedFusDataSupplierClosure(numberOfFiles)
    activity.fusActivity.finished { fusData() + (AIAssistantEventLogger.FINISH_STATE with finishState) }
    // The LLMC finish re-logs the start fields, built by the same start closure from
    // numberOfFiles, followed by the suggestion fields.
    activity.llmcActivity.finished {
      CommonLoggerServiceLogCommitGenerationStartedClosure2(numberOfFiles)().filterNotNull() +
      CommonLoggerServiceLogCommitGenerationFinishedClosure2(suggestion)().filterNotNull()
    }
    if (finishState == FinishState.SUCCEED) {
      // Background work with the suggestion runs only for a SUCCEED finish.
      scope.launch(block = CommonLoggerServiceLogCommitGenerationFinishedClosure(project, suggestion))
    }
  }

  // Commit summary generation

  fun createCommitSummaryActivity(project: Project?, type: Class<GenerateCommitSummary>): CompositeStatisticsIdeActivity =
    CompositeStatisticsIdeActivity(
      AIAssistantEventLogger.COMMIT_SUMMARY.started(project) {
        // The class of the commit summary action is the activity's start data on both sides.
        CommonLoggerServiceCreateCommitSummaryActivityClosure(type)().filterNotNull()
      },
      LLMEventLogger.COMMIT_SUMMARY_ACTIVITY.started(project) {
        CommonLoggerServiceCreateCommitSummaryActivityClosure2(type)().filterNotNull()
      },
    )

  /**
   * One request of a summary: the commits it covers and the length of their messages, under the
   * given stage (all commits, a chunk of them, or one author's).
   */
  fun logCommitSummary(activity: CompositeStatisticsIdeActivity, numberOfCommits: Int, originalCommitMessagesLength: Int, stage: VarargEventId) {
    // Only the FUS side gets a stage here. The caller chooses one of the three COMMIT_SUMMARY
    // generating stages, and the fields are the commit count and the message length.
    activity.fusActivity.stageStarted(stage) {
      CommonLoggerServiceLogCommitSummaryClosure(numberOfCommits, originalCommitMessagesLength)().filterNotNull()
    }
  }

  fun logCommitSummaryGenerationRequestSent(activity: CompositeStatisticsIdeActivity, profile: LLMProfileID, body: LLMChat) {
    // Only the LLMC side records the request, with the profile and the chat body.
    activity.llmcActivity.stageStarted(LLMEventLogger.COMMIT_SUMMARY_GENERATION_SENT) {
      CommonLoggerServiceLogCommitSummaryGenerationRequestSentClosure(profile, body)().filterNotNull()
    }
  }

  /**
   * Not tied to an activity. It is launched even when the suggestion is null, and the closure
   * receives that null.
   */
  fun logCommitSummaryGenerationResponseReceived(project: Project, suggestion: String?) {
    scope.launch(block = CommonLoggerServiceLogCommitSummaryGenerationResponseReceivedClosure(project, suggestion))
  }

  /**
   * A null text (failed or aborted generation) finishes the activity without a response.
   */
  fun logCommitSummaryGenerationFinished(activity: CompositeStatisticsIdeActivity, text: String?) {
    // The FUS finish carries no data, matching the empty finish fields of COMMIT_SUMMARY.
    activity.fusActivity.finished()
    activity.llmcActivity.finished {
      // When text is null, the LLMC finish gets an empty list. Otherwise it gets the closure's
      // fields for that text.
      text?.let { CommonLoggerServiceLogCommitSummaryGenerationFinishedClosure(it)().filterNotNull() } ?: emptyList()
    }
  }

  // Refactoring from the chat

  /**
   * The refactored code was applied to the selection without the diff window: a whole activity.
   */
  fun logRefactoringApplyImmediately(project: Project) {
    // Start, the accepted stage and a SUCCEED finish are logged in one chain, and only to usage
    // statistics. finished(FinishState) adds FINISH_STATE, which REFACTORING registers as its
    // finish field.
    AIAssistantEventLogger.REFACTORING.started(project, CommonLoggerServiceLogRefactoringApplyImmediatelyActivityClosure)
      .stageStarted(AIAssistantEventLogger.REFACTORING_ACCEPTED, CommonLoggerServiceLogRefactoringApplyImmediatelyClosure)
      .finished(FinishState.SUCCEED)
  }

  /**
   * The diff window opened; the returned activity is finished when the review ends.
   */
  fun logRefactoringDiffWindowOpened(project: Project): ScoredIdeActivity =
    AIAssistantEventLogger.REFACTORING.started(project, CommonLoggerServiceLogRefactoringDiffWindowOpenedClosure)

  /**
   * Logs the same REFACTORING_ACCEPTED stage as logRefactoringDiffWindowAccepted; only the closure
   * that supplies the stage data differs. Finishing the activity is left to the caller.
   */
  fun logRefactoringDiffWindowAcceptChange(activity: ScoredIdeActivity) {
    activity.stageStarted(AIAssistantEventLogger.REFACTORING_ACCEPTED, CommonLoggerServiceLogRefactoringDiffWindowAcceptChangeClosure)
  }

  fun logRefactoringDiffWindowAccepted(activity: ScoredIdeActivity) {
    // Logs the same REFACTORING_ACCEPTED stage with its own data closure. Finishing the activity
    // is left to the caller.
    activity.stageStarted(AIAssistantEventLogger.REFACTORING_ACCEPTED, CommonLoggerServiceLogRefactoringDiffWindowAcceptedClosure)
  }

  // Code generation in the editor

  /**
   * A prompt was submitted in the editor; the returned activity follows the session to its end.
   */
  fun logCodeGenerationStarted(project: Project, language: Language?, targetElementClazz: Class<out PsiElement>?): CompositeCodeGenerationActivity {
    // The unchecked cast only widens the generic type so it fits the definitions' started
    // parameter. A null class stays null.
    @Suppress("UNCHECKED_CAST")
    val elementClazz = targetElementClazz as Class<PsiElement>?
    return CompositeCodeGenerationActivity(
      AIAssistantEventLogger.CODE_GENERATION.started(project, language, elementClazz),
      LLMEventLogger.CODE_GENERATION.started(project, language, elementClazz),
    )
  }

  fun logCodeGenerationFinished(activity: CompositeCodeGenerationActivity, state: CodeGenerationFinishState) {
    // The composite finishes both of its sides with the given state.
    activity.finished(state)
  }

  // Documentation generation (the element and its language are logged while the element is still valid)

  fun logDocumentationGenerationStarted(project: Project,
                                        invokeState: WriteDocumentationInvokeState,
                                        element: PsiElement?,
                                        language: Language?): CompositeStatisticsIdeActivity {
    // One lambda is shared by both activities, and each side evaluates it separately. If the
    // element or the language is null, only the invoke state is logged.
    val data = { getDocumentationTargetFields(element, language) + (DOCUMENTATION_INVOKE_STATE with invokeState) }
    return CompositeStatisticsIdeActivity(
      AIAssistantEventLogger.DOCUMENTATION_GENERATION.started(project, data),
      LLMEventLogger.DOCUMENTATION_GENERATION.started(project, data),
    )
  }

  fun logDocumentationGenerationRequestSent(activity: CompositeStatisticsIdeActivity, body: Any, element: PsiElement?, language: Language?) {
    activity.llmcActivity.stageStarted(LLMEventLogger.DOCUMENTATION_GENERATION_SENT) {
      // Without both an element and a language, only the request parameters are logged, with no
      // profile.
      if (element != null && language != null) CommonLoggerServiceLogDocumentationGenerationRequestSentClosure2(body, this, element, language)()
      else LLMEventLogger.extractChatRequestParameters(null, body)
    }
  }

  fun logDocumentationGenerationFinished(project: Project,
                                         activity: CompositeStatisticsIdeActivity,
                                         suggestion: String,
                                         finishState: FinishState,
                                         element: PsiElement?,
                                         language: Language?) {
    // Each finish builds the target fields again from the element and language passed here.
    activity.fusActivity.finished { getDocumentationTargetFields(element, language) + (AIAssistantEventLogger.FINISH_STATE with finishState) }
    activity.llmcActivity.finished {
      // Without both an element and a language, the LLMC finish carries only the response text.
      if (element != null && language != null) CommonLoggerServiceLogDocumentationGenerationFinishedClosure2(suggestion, this, element, language)().filterNotNull()
      else listOf(RESPONSE.with(suggestion))
    }
    if (finishState == FinishState.SUCCEED) {
      // Only a SUCCEED finish launches background work with the suggestion.
      scope.launch(block = CommonLoggerServiceLogDocumentationGenerationFinishedClosure(project, suggestion))
    }
  }

  /**
   * Returns an empty list unless both the element and the language are present.
   */
  private fun getDocumentationTargetFields(element: PsiElement?, language: Language?): List<EventPair<*>> =
    if (element != null && language != null) getTargetElementFields(element, language) else emptyList()

  // Test generation

  fun logTestGeneration(project: Project, element: PsiElement, language: Language): CompositeStatisticsIdeActivity =
    CompositeStatisticsIdeActivity(
      AIAssistantEventLogger.TEST_GENERATION_ACTIVITY.started(project) { getTargetElementFields(element, language) },
      LLMEventLogger.TEST_GENERATION_ACTIVITY.started(project) { getTargetElementFields(element, language) },
    )

  /**
   * Both sides get the duration and the target. Only the LLMC side also gets the prompt.
   */
  fun logTestGenerationRequest(activity: CompositeStatisticsIdeActivity, duration: Long, prompt: String, element: PsiElement, language: Language) {
    activity.fusActivity.stageStarted(AIAssistantEventLogger.TEST_GENERATION_REQUEST,
                                      CommonLoggerServiceLogTestGenerationRequestClosure(duration, this, element, language))
    activity.llmcActivity.stageStarted(LLMEventLogger.TEST_GENERATION_REQUEST,
                                       TestGenerationRequestFields(duration, prompt, this, element, language))
  }

  /**
   * As with the request, only the LLMC side carries the text, here the response.
   */
  fun logTestGenerationResponseAndReview(activity: CompositeStatisticsIdeActivity, duration: Long, response: String, element: PsiElement, language: Language) {
    activity.fusActivity.stageStarted(AIAssistantEventLogger.TEST_GENERATION_RESPONSE_REVIEW,
                                      TestGenerationDurationFields(duration, this, element, language))
    activity.llmcActivity.stageStarted(LLMEventLogger.TEST_GENERATION_RESPONSE_REVIEW,
                                       TestGenerationResponseFields(duration, response, this, element, language))
  }

  fun logTestGenerationFinished(activity: CompositeStatisticsIdeActivity, succeed: Boolean, element: PsiElement, language: Language) {
    // Each side gets its own closure built from the same success flag, element and language.
    activity.fusActivity.finished(CommonLoggerServiceLogTestGenerationFinishedClosure(succeed, this, element, language))
    activity.llmcActivity.finished(CommonLoggerServiceLogTestGenerationFinishedClosure2(succeed, this, element, language))
  }
}

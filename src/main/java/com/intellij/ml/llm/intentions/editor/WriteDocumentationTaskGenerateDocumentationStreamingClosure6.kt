/*
 * Consumes streamed LLM chunks for a documentation request, appending each to a shared buffer,
 * rewrapping long lines and writing the growing text into the document inside a write command. The
 * counter, context and stop flag live in atomic references shared with the caller, so they carry
 * over between chunks. Once the language support sees a complete doc, finish(true) logs success
 * and shows a feedback inlay, and later chunks are skipped. On an error, streaming stops and the
 * presentation can offer a retry.
 */
package com.intellij.ml.llm.intentions.editor

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.LLMExceptionHandlingPresentation
import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.ml.llm.core.models.requestResponse.LLMResponseChoice
import com.intellij.ml.llm.core.models.requestResponse.LLMStreamingRequestConsumer
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.ml.llm.core.statistics.FinishState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

class WriteDocumentationTaskGenerateDocumentationStreamingClosure6(private val gotNecessaryInput: AtomicReference<Boolean?>, private val fullSuggestion: StringBuilder,
                               private val lineApproximateSymbolsCounter: AtomicReference<Int?>, private val task: WriteDocumentationTask,
                               private val updatableDocumentationContext: AtomicReference<WriteDocumentationTask.DocumentationContext?>,
                               private val rightMargin: Int, private val activity: CompositeStatisticsIdeActivity,
                               private val processingPresentation: AtomicReference<LLMExceptionHandlingPresentation<*>?>): LLMStreamingRequestConsumer() {
    override fun run(choice: LLMResponseChoice): Boolean {
        if (gotNecessaryInput.get() != true) {
            fullSuggestion.append(choice.text)
            // formatLongLine takes the running line length and returns the new one, so the counter
            // must be set before the first chunk, because get() is forced non-null here.
            lineApproximateSymbolsCounter.set(
                task.formatLongLine(choice, lineApproximateSymbolsCounter.get()!!, updatableDocumentationContext.get(), rightMargin, fullSuggestion))
            WriteCommandAction.runWriteCommandAction(task.project, LLMBundle.message("intentions.write.documentation.write.action.name"), "write.documentation.intention.write.action", {
                // updateDoc rebuilds the doc from the whole buffer rather than just this chunk,
                // and the context it returns replaces the old one for the next chunk.
                updatableDocumentationContext.set(task.updateDoc(fullSuggestion.toString(), updatableDocumentationContext.get()))
                if (updatableDocumentationContext.get()?.documentationText != null) {
                    activity.shown()
                    task.onStreamingStartedListeners.forEach { startListening -> startListening() }
                    // Swapping in an empty list makes the start listeners fire only once, on the
                    // first chunk that yields documentation text.
                    task.onStreamingStartedListeners = mutableListOf()
                }
            })
            // Ignore further chunks once a complete documentation comment has been received
            if (task.languageSupport.containsCompleteDoc(fullSuggestion.toString())) {
                // finish(true) runs before the flag is set, so success is logged with the buffer
                // as it stands at this chunk.
                finish(true)
                gotNecessaryInput.set(true)
            }
        }
        return true
    }

    override fun finish(success: Boolean) {
        // The target pointer is resolved under a read action, and a null element is passed on to
        // logging with a null language.
        val node = ReadAction.compute<PsiElement?, RuntimeException> { task.documentationTargetPointer.element }
        // A failed or cancelled stream is logged as CANCEL and handed to the base class, while the
        // success path does not call super.finish.
        if (!success) {
            CommonLoggerService.getInstance().logDocumentationGenerationFinished(task.project, activity, fullSuggestion.toString(), FinishState.CANCEL, node, node?.language)
            super.finish(false)
            return
        }
        task.logger.info("Suggested documentation: $fullSuggestion")
        CommonLoggerService.getInstance().logDocumentationGenerationFinished(task.project, activity, fullSuggestion.toString(), FinishState.SUCCEED, node, node?.language)
        ReadAction.run<RuntimeException> { task.showFeedbackInlay(activity) }
    }

    override fun handleException(exception: Throwable) {
        task.stopStreaming()
        WriteCommandAction.runWriteCommandAction(task.project, LLMBundle.message("intentions.write.documentation.write.action.name"), "write.documentation.intention.write.action", {
            // The retry callback relaunches generateDocumentationStreaming in the project's LLM
            // scope, and with no presentation set, nothing is done beyond stopping the stream.
            processingPresentation.get()?.handleException(exception, true) { _ ->
                LLMCoroutineScope.getScope(task.project).launch {
                    task.generateDocumentationStreaming()
                }
            }
        })
    }
}

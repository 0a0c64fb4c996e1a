/*
 * Runs as a suspending function over a coroutine scope, with three steps in a fixed order. The
 * selected text and the text range are held in atomic references and read when the steps run, not
 * when the object is built. The background result feeds both the write step and the explanation
 * request, so the order cannot change.
 */
package com.intellij.ml.llm.intentions.internal.editor

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

// Requests the refactored code in the background, applies it in a write action and then asks for an explanation.
internal class RefactorThisIntentionInvokeClosure(
  private val project: Project,
  private val intention: RefactorThisIntention,
  private val selectedText: AtomicReference<String?>,
  private val document: Document,
  private val textRange: AtomicReference<TextRange?>,
  private val file: PsiFile
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The true argument makes the background progress cancellable, and the result closure gets
    // only the project and the selected-text reference.
    val refactoredCode = withBackgroundProgress(
        project, LLMBundle.message("intentions.request.background.process.title"), true,
        RefactorThisIntentionInvokeResultClosure1x1(project, selectedText))
    writeAction(RefactorThisIntentionInvokeClosure1x1(refactoredCode, intention, project, document, textRange, file))
    // The selected text is read again here, after the write action has finished.
    intention.generateExplanation(refactoredCode, project, selectedText.get())
  }
}

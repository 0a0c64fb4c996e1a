/*
 * Starts LLM documentation generation for a named element in its file's selected text editor.
 * applyFix resolves the target from the stored pointer, or else from the descriptor's element, and
 * finds that editor. transform then requests data-sharing consent and runs a
 * WriteDocumentationTask asynchronously under a background progress indicator. The task is kept so
 * stopStreaming can reach it, and registered listeners are handed to it.
 */
package com.intellij.ml.llm.intentions.editor

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.statistics.llmc.askDataSharingConsentIfNeeded
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class WriteDocumentationQuickFix(
  psiElement: PsiElement? = null,
  private val invokeState: WriteDocumentationInvokeState = WriteDocumentationInvokeState.INTENTION,
) : LocalQuickFix {

  /**
   * Stays null when no element is given, so applyFix falls back to the descriptor's element.
   */
  private val targetElementPointer: SmartPsiElementPointer<PsiElement>? = psiElement?.let {
    SmartPointerManager.createPointer(it)
  }

  /**
   * Handed to every task created in transform.
   */
  private val onStreamingStartedListeners = mutableListOf<() -> Unit>()

  /**
   * Holds only the latest task and is replaced on each run; before the first run stopStreaming
   * returns null.
   */
  private var writeDocumentationTask: WriteDocumentationTask? = null

  fun addOnStreamingStartedListener(listener: () -> Unit) {
    onStreamingStartedListeners.add(listener)
  }

  override fun getFamilyName(): String = LLMBundle.message("intentions.write.documentation.family.name")

  override fun startInWriteAction(): Boolean = false

  override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
    return IntentionPreviewInfo.EMPTY
  }

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // Nothing happens when neither source yields an element.
    val noNameElement = (targetElementPointer?.element ?: descriptor.psiElement) ?: return
    // Elements that are not PsiNameIdentifierOwner, or whose file has no selected text editor, are
    // silently ignored.
    when (noNameElement) {
      is PsiNameIdentifierOwner -> {
        val editor = noNameElement.containingFile?.let { psiFile ->
          val manager = FileEditorManager.getInstance(project)
          manager.getSelectedEditor(psiFile.virtualFile) as? TextEditor
        }?.editor ?: return

        prepareAndTransformNamedElement(editor, noNameElement)
      }

      else -> {}
    }
  }

  fun stopStreaming(): Unit? {
    return writeDocumentationTask?.stopStreaming()
  }

  internal fun prepareAndTransformNamedElement(editor: Editor, documentationTarget: PsiElement) {
    transform(editor, documentationTarget)
  }

  private fun transform(editor: Editor, documentationTarget: PsiElement) {
    val project = documentationTarget.project
    // Consent is asked before the task is built or started.
    project.askDataSharingConsentIfNeeded()
    writeDocumentationTask = WriteDocumentationTask(editor, documentationTarget, onStreamingStartedListeners, invokeState)
    // The indicator is created from the same task instance that is then run.
    val progressIndicator = BackgroundableProcessIndicator(writeDocumentationTask!!)

    ProgressManager.getInstance().runProcessWithProgressAsynchronously(
      writeDocumentationTask!!,
      progressIndicator
    )
  }

  companion object {
    const val writeActionGroupId = "write.documentation.intention.write.action"
  }
}

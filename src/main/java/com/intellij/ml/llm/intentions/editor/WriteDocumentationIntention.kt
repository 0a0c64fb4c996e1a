package com.intellij.ml.llm.intentions.editor

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.LLMDocumentationSupportBean
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Writes documentation for the declaration at the caret: the language's documentation support finds it, and
 * [WriteDocumentationQuickFix] streams the generated comment into the editor.
 */
class WriteDocumentationIntention : IntentionAction {
  /**
   * The generation runs as a background task that takes its own write commands.
   */
  override fun startInWriteAction(): Boolean = false
  override fun getFamilyName(): String = LLMBundle.message("intentions.write.documentation.family.name")
  override fun getText(): String = LLMBundle.message("intentions.write.documentation.name")

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    if (editor == null || file == null) return false
    val support = LLMDocumentationSupportBean.forLanguage(file.language) ?: return false
    return support.isIntentionEnabled && support.findNearestDocumentationTargetForCaret(editor) != null
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (editor == null || file == null) return
    invoke(project, editor, file, WriteDocumentationQuickFix())
  }

  /**
   * Documents the declaration at the caret through [quickfix], whose listeners follow the streaming; a language without
   * documentation support, or a caret with no declaration, does nothing.
   */
  fun invoke(project: Project, editor: Editor, file: PsiFile, quickfix: WriteDocumentationQuickFix) {
    val support = LLMDocumentationSupportBean.forLanguage(file.language) ?: return
    val documentationTarget = support.findNearestDocumentationTargetForCaret(editor) ?: return
    quickfix.prepareAndTransformNamedElement(editor, documentationTarget)
  }
}

/*
 * Hides intentions in files that AIAssistantUIUtil marks as assistant files. With no file or no
 * virtual file, the expression is null, so the action is kept.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.codeInsight.daemon.impl.IntentionActionFilter
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiFile

class AIAssistantIntentionActionFilter : IntentionActionFilter {
  override fun accept(intentionAction: IntentionAction, file: PsiFile?): Boolean {
    return file?.virtualFile?.let { !AIAssistantUIUtil.isAIAssistantFile(it) } != false
  }
}

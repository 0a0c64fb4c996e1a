/*
 * Gives JavaScriptDebugAware subclasses a stored language file type and one evaluation path, which
 * hands the element, document and factory unchanged to JSDebuggerSupportUtils.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.evaluation.ExpressionInfo
import com.jetbrains.javascript.debugger.ExpressionInfoFactory
import com.jetbrains.javascript.debugger.JavaScriptDebugAware

import org.jetbrains.concurrency.Promise

abstract class JavaScriptDebugAwareBase(protected val fileType: LanguageFileType) : JavaScriptDebugAware() {
  /**
   * Being final, this keeps every subclass on the shared lookup rather than its own evaluation
   * info.
   */
  final override fun getEvaluationInfo(element: PsiElement, document: Document, expressionInfoFactory: ExpressionInfoFactory): Promise<ExpressionInfo?> {
    return JSDebuggerSupportUtils.getEvaluationInfo(element, document, expressionInfoFactory)
  }
}

/*
 * Asks the model for a new method or field at the caret inside a JavaScript class, then parses
 * each candidate as a class member in the class's language dialect for the base class's syntax and
 * duplicate checks.
 */
package com.intellij.ml.llm.javascript.completion.js

import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

internal class JSClassCodeCompletionProcess(contextClass: JSClass, context: InlineCodeCompletionContext) :
  JSCodeCompletionProcessBase<JSClass>(contextClass, context) {
  override val prompt = "What do you think, should a new method or new field be inserted instead of <INSERT_CODE_HERE> in the class below or class is already ok?"
  override val instructions = "If some method or field should be inserted then answer with the code of the new method or field to insert at the position  <INSERT_CODE_HERE>."

  override fun buildContextPsiFromText(code: String): PsiElement? {
    // The as? cast passes null as the dialect when the class's language is not a
    // JSLanguageDialect.
    return JSChangeUtil.createClassMemberFromText(project, code, contextElement.language as? JSLanguageDialect?).psi
  }

  override fun createLocalPriorityProvider(): (suspend (String) -> Double)? {
    val currentClass = PsiTreeUtil.getContextOfType(contextElement, JSClass::class.java, true)
    // The strict lookup skips contextElement itself, so only an outer class counts; without one,
    // the file name is the key, so a class in widgets.js gives "widgets".
    val className = currentClass?.name ?: context.editor.virtualFile!!.nameWithoutExtension
    return createPriorityProvider(className)
  }
}

/*
 * Asks the model what to insert at the caret inside a JavaScript block statement, then parses each
 * candidate as a statement in that block's context so the base class can check its syntax and
 * reject duplicates. The priority provider is keyed by the names of the enclosing class and
 * function.
 */
package com.intellij.ml.llm.javascript.completion.js

import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

internal class JSBlockCodeCompletionProcess(contextBlock: JSBlockStatement, context: InlineCodeCompletionContext) :
  JSCodeCompletionProcessBase<JSBlockStatement>(contextBlock, context) {
  override val prompt = "What do you think, should something be inserted instead of <INSERT_CODE_HERE> in the function below or function is already ok?"
  override val instructions = "If some code should be inserted then answer with new code to insert at the position <INSERT_CODE_HERE>.\nDon't generate the whole function definition."
  override fun buildContextPsiFromText(code: String): PsiElement? {
    // Parsing with the block as context lets the candidate be read as it would be at the insertion
    // point; a null node makes the base class decline it as a syntax error.
    val node = JSChangeUtil.createStatementFromTextWithContext(code, contextElement)
    return node?.psi
  }

  override fun createLocalPriorityProvider(): (suspend (String) -> Double)? {
    val currentClass = PsiTreeUtil.getContextOfType(contextElement, JSClass::class.java, true)
    val className = currentClass?.name ?: ""
    val currentFunction = PsiTreeUtil.getContextOfType(contextElement, JSFunction::class.java, true)
    val functionName = currentFunction?.name ?: ""
    // A missing class or function name becomes an empty string, so a block in a top-level function
    // foo gives the key ".foo", and one in method bar of class A gives "A.bar".
    return createPriorityProvider("$className.$functionName")
  }
}

/*
 * Decides whether a definition assigns to a member of `this` or of a constructor by reducing its
 * qualifier chain to the leftmost element and testing that element.
 */
package com.intellij.ml.llm.javascript

import com.intellij.lang.javascript.index.JSSymbolUtil
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSThisExpression
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.psi.PsiPolyVariantReference

/**
 * Accepts definitions whose leftmost qualifier is `this` or a reference to a constructor.
 */
internal object LLMJavaScriptDocumentationSupportFindAssignmentDeclarationsClosure3 : (JSDefinitionExpression) -> Boolean {
  override fun invoke(definitionExpr: JSDefinitionExpression): Boolean {
    // Only reference definitions have a qualifier chain; for `a.b.c` the leftmost qualifier is
    // `a`, while any other shape gives null and thus false.
    val expression: JSExpression? = (definitionExpr.expression as? JSReferenceExpression)
      ?.let(JSResolveUtil::getLeftmostQualifier)
    return if (expression is JSThisExpression) true
    else if (expression is JSReferenceExpression) {
      val constructors =
        JSResolveResult.resolveReference(expression as PsiPolyVariantReference).any(JSSymbolUtil::isDefinitelyConstructor)
      // Falls back to a name check when no resolve result is definitely a constructor, so
      // references that resolve to nothing can still match.
      constructors || JSSymbolUtil.isConstructorName(expression.referenceName)
    }
    else {
      false
    }
  }
}

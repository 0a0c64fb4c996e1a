/*
 * Supplies extra types for a reference qualifier in plain JavaScript, with TypeScript and
 * ActionScript excluded. The jQuery type is added when the reference returned as the start of the
 * qualifier's call chain is named "$" or "jQuery". An HTMLElement type is added when the qualifier
 * itself carries one of those names.
 */
package com.intellij.lang.javascript.frameworks.jquery

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler
import com.intellij.lang.javascript.index.JSSymbolUtil
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSReferenceItem
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.psi.PsiElement

import java.util.ArrayList

class JQueryFrameworkSpecificHandler : JSFrameworkSpecificHandler {

  override fun getAdditionalTypes(
    context: PsiElement,
    qualifier: JSReferenceItem,
    evaluateContext: JSEvaluateContext
  ): List<JSType> {
    // Returns an empty list for these dialects, so only other JavaScript code gets the extra
    // types.
    if (DialectDetector.isTypeScript(context) || DialectDetector.isActionScript(context)) return listOf()
    var topmostQualifier: JSReferenceItem? = qualifier
    if (qualifier is JSReferenceExpression) {
      // The cast allows a null result, and the name checks below then receive null.
      topmostQualifier = JSUtils.findRefExprThatStartCallChaining(qualifier) as JSReferenceItem?
    }
    // Capacity is two because each of the two if blocks adds at most one type.
    val types = ArrayList<JSType>(2)
    if (JSSymbolUtil.isAccurateReferenceExpressionName(topmostQualifier, "$") ||
        JSSymbolUtil.isAccurateReferenceExpressionName(topmostQualifier, "jQuery")
    ) {
      types.add(JSTypeEvaluator.getJQueryType(context))
    }
    else if (JSSymbolUtil.isAccurateReferenceExpressionName(topmostQualifier, "jQuery", "$")) {
      types.add(JSTypeEvaluator.getJQueryType(context))
    }
    // This check looks at the original qualifier rather than the chain start. So a bare "$" whose
    // chain start is also "$" yields two types: the jQuery type first, then HTMLElement.
    if (JSSymbolUtil.isAccurateReferenceExpressionName(qualifier, "$") ||
        JSSymbolUtil.isAccurateReferenceExpressionName(qualifier, "jQuery")
    ) {
      types.add(
        JSNamedTypeFactory.createType(
          "HTMLElement",
          JSTypeSourceFactory.createTypeSource(context, false),
          JSContext.UNKNOWN
        )
      )
    }
    return types
  }
}

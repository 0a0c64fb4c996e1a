/*
 * Offers an extra web-symbol type for a reference used as the qualifier of an indexed access with
 * a constant string key, such as foo["bar"]. Both the framework hook and adjustTypeBeforeAdd rely
 * on the private helper. The helper yields a JSWebSymbolsAdditionalType only when that type
 * reports a property with the key's name. adjustTypeBeforeAdd uses the same check to turn an any
 * type into never for non-JavaScript expressions.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSReferenceItem
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.psi.PsiElement

internal class JSWebSymbolsFrameworkSpecificHandler : JSFrameworkSpecificHandler {
  override fun getAdditionalTypes(context: PsiElement, qualifier: JSReferenceItem, evaluateContext: JSEvaluateContext): List<JSType> =
    getAdditionalTypes(context, qualifier)

  companion object {
    // Returns type unchanged unless four things hold: it is any, a processed expression exists,
    // that expression is not plain JavaScript, and the helper finds a type for it.
    internal fun adjustTypeBeforeAdd(type: JSType, context: JSEvaluateContext): JSType {
      val refExpression = context.processedExpression
      if (type is JSAnyType
          && refExpression != null
          && !DialectDetector.isJavaScript(refExpression)
          && getAdditionalTypes(refExpression, refExpression).isNotEmpty()) {
        return JSNamedTypeFactory.createNeverType(refExpression)
      }
      return type
    }

    private fun getAdditionalTypes(context: PsiElement, qualifier: JSReferenceItem): List<JSType> {
      // The name comes only from a parent indexed access whose index is a string literal constant;
      // x['a'] gives a, while x[i] or x.a gives null.
      val propertyName = (context.parent as? JSIndexedPropertyAccessExpression)?.indexExpression?.let {
        JSTypeEvaluator.getTypeFromConstant(it) as? JSStringLiteralTypeImpl
      }?.literal

      // Nothing is returned unless the element is itself the qualifier, so elements nested inside
      // the qualifier get no extra type.
      return if (context === qualifier && propertyName != null)
        JSWebSymbolsAdditionalType(context, JSTypeSourceFactory.createTypeSource(context, true))
          .takeIf { it.hasProperty(propertyName) }?.let { listOf(it) } ?: emptyList()
      else
        emptyList()
    }
  }
}

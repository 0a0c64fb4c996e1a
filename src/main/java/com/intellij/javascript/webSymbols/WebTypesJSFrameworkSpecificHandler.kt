/*
 * Supplies expected types for JS expressions in templates. Only when the expression's parent
 * implements WebSymbolsExpressionWithExpectedTypeHolder is the web symbol behind the enclosing XML
 * attribute looked up. Its JS type is then returned with the holder's generic substitutor applied.
 */
package com.intellij.javascript.webSymbols

import com.intellij.html.webSymbols.attributes.WebSymbolAttributeDescriptor
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler
import com.intellij.lang.javascript.psi.JSExpectedTypeKind
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.webSymbols.WebSymbol

class WebTypesJSFrameworkSpecificHandler : JSFrameworkSpecificHandler {
  override fun findExpectedType(element: PsiElement, parent: PsiElement?, expectedTypeKind: JSExpectedTypeKind): JSType? {
    if (parent !is WebSymbolsExpressionWithExpectedTypeHolder) return null
    return getWebSymbolFromEnclosingAttribute(parent)?.jsType?.let {
      JSTypeUtils.applyGenericArguments(it, parent.typeSubstitutorForGenerics)
    }
  }

  private fun getWebSymbolFromEnclosingAttribute(element: PsiElement): WebSymbol? {
    // Injected code is searched from its injection host, because the injected PSI tree has no
    // XmlAttribute ancestor of its own. A missing attribute, or a descriptor that is not a web
    // symbol descriptor, yields null.
    val injectionHost = InjectedLanguageManager.getInstance(element.project).getInjectionHost(element)
    return PsiTreeUtil.getParentOfType(injectionHost ?: element, XmlAttribute::class.java)
      ?.descriptor
      ?.let { it as? WebSymbolAttributeDescriptor }
      ?.symbol
  }
}

/*
 * Builds a MethodContext for a PHP function or method from its source text, name, fully qualified
 * name, owning class, language display name, a return type string, its parameter names and, when
 * asked, its usages. Any element that is not a Function yields null.
 */
package com.intellij.php.llm.context.methodbuilder

import com.intellij.ml.llm.context.MethodContext
import com.intellij.ml.llm.context.methodbuilder.MethodContextBuilder
import com.intellij.php.llm.context.classbuilder.findUsages
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpReturnType
import com.jetbrains.php.lang.psi.resolve.types.PhpType

class PhpMethodContextBuilder : MethodContextBuilder {
  override fun getMethodContext(psiElement: PsiElement, includeClassContext: Boolean, gatherUsages: Boolean): MethodContext? {
    if (psiElement is Function) {
      val text = psiElement.text
      val name = psiElement.name
      val namespace = psiElement.fqn
      // Plain functions are not Methods, so the class stays null for them.
      val classElement = (psiElement as? Method)?.containingClass
      val language = psiElement.getLanguage().displayName

      val type = getType(psiElement)
      val params = psiElement.parameters
        .mapNotNull { it.name }
      // When gatherUsages is false the list is empty, not null.
      val usages = if (gatherUsages) findUsages(psiElement as PsiNameIdentifierOwner) else emptyList()

      return MethodContext(psiElement, text, name, namespace, classElement, language, type, params, includeClassContext, usages)
    }
    return null
  }

  /**
   * Prefers the inferred global type and falls back to the declared return type text when
   * inference gives nothing useful: an empty, partly unknown or mixed type. For example, a
   * function declared ': int' whose inferred type is mixed yields "int"; with no declaration
   * either, the result is null.
   */
  private fun getType(function: Function): String? {
    val declaredType = (function.getTypeDeclaration() as PhpReturnType?)?.text
    val type = function.globalType
    if (type.isEmpty || type.hasUnknown() || type == PhpType.MIXED) {
      return declaredType
    }
    return type.toString()
  }
}

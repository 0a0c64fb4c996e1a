/*
 * Turns a Ruby field or an attribute element into a VariableContext for the LLM context layer.
 * getVariableContext picks the path by the element's type. Each path reads the element's text,
 * name and enclosing scopes, and adds usages from findUsages when asked. The two include flags go
 * into the VariableContext unchanged; only gatherUsages changes the work done here.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.context.VariableContext
import com.intellij.ml.llm.context.variablebuilder.VariableContextBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeFakePsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField
import org.jetbrains.plugins.ruby.ruby.lang.search.RubySymbolReferenceSearch

class RubyVariableContextBuilder : VariableContextBuilder {

  override fun getVariableContext(
    psiElement: PsiElement,
    includeMethodContext: Boolean,
    includeClassContext: Boolean,
    gatherUsages: Boolean,
  ): VariableContext? {
    // Any element that is neither a field nor an attribute yields null, so callers get no context
    // rather than a partial one.
    return if (psiElement is RField) {
      getFieldVariableContext(psiElement, includeMethodContext, includeClassContext, gatherUsages)
    } else if (psiElement is AttributeFakePsiElement) {
      getAttributeVariableContext(psiElement, includeMethodContext, includeClassContext, gatherUsages)
    }
    else {
      null
    }
  }

  private fun getAttributeVariableContext(
    element: AttributeFakePsiElement,
    includeMethodContext: Boolean,
    includeClassContext: Boolean,
    gatherUsages: Boolean,
  ): VariableContext {
    // The attribute is not used as the anchor; the call that declares it is, and the call's text
    // is what gets sent, while the name still comes from the attribute element.
    val call = element.call
    val text = call.text
    val name = element.name
    val enclosingClass = RubyPsiUtil.getContainingRClassOrModule(element)
    val usages = if (gatherUsages) findUsages(element.project, element) else emptyList()
    return VariableContext(
      call,
      text,
      name,
      enclosingMethod = null,
      enclosingClass,
      usages,
      includeMethodContext,
      includeClassContext,
    )
  }

  private fun getFieldVariableContext(
    element: RField,
    includeMethodContext: Boolean,
    includeClassContext: Boolean,
    gatherUsages: Boolean,
  ): VariableContext {
    val text = element.text
    val name = element.name
    // Unlike the attribute path, a field records its enclosing method as well as its class or
    // module.
    val enclosingMethod = RubyPsiUtil.getContainingRMethod(element)
    val enclosingClass = RubyPsiUtil.getContainingRClassOrModule(element)
    val usages = if (gatherUsages) findUsages(element.project, element) else emptyList()
    return VariableContext(
      element,
      text,
      name,
      enclosingMethod,
      enclosingClass,
      usages,
      includeMethodContext,
      includeClassContext,
    )
  }

  private fun findUsages(project: Project, element: PsiElement): List<PsiReference> {
    // Searches the whole project scope including libraries, ignores access scope, then drops every
    // RubySymbolReferenceSearch.Reference so only the other kinds of references are returned.
    return ReferencesSearch
      .search(element, GlobalSearchScope.allScope(project), /*ignoreAccessScope= */ true).findAll()
      .filter { r -> r !is RubySymbolReferenceSearch.Reference }
  }
}

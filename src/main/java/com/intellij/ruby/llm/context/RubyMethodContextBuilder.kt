/*
 * Builds a MethodContext for a Ruby method. getMethodContext returns null for anything that is not
 * an RMethod. Otherwise it collects the method's text, name, signature, enclosing class or module,
 * language id, inferred return type and filtered parameter names. When gatherUsages is true,
 * findUsages also runs a reference search; otherwise the usage list is empty. includeClassContext
 * is only passed through into the result.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.context.MethodContext
import com.intellij.ml.llm.context.methodbuilder.MethodContextBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.search.RubySymbolReferenceSearch

internal class RubyMethodContextBuilder : MethodContextBuilder {
    override fun getMethodContext(
        psiElement: PsiElement,
        includeClassContext: Boolean,
        gatherUsages: Boolean,
    ): MethodContext? {
        if (psiElement !is RMethod) return null

        val text = psiElement.text
        val name = psiElement.name
        val signature = RubyContextUtil.getMethodSignature(psiElement)
        val container = RubyPsiUtil.getContainingRClassOrModule(psiElement)
        val language = psiElement.language.id
        val returnType = computeReturnType(psiElement)

        val argumentInfos = psiElement.argumentInfos
        // Parameter names pass through two closure objects: mapNotNull drops argument infos that
        // the first one maps to null, then filter keeps only the values the second one accepts.
        val paramNames = argumentInfos.asSequence()
            .mapNotNull(RubyMethodContextBuilderGetMethodContextParamNamesClosure)
            .filter(RubyMethodContextBuilderGetMethodContextParamNamesClosure2)
            .toList()

        val usages: List<PsiReference> = if (gatherUsages) findUsages(psiElement.getProject(), psiElement) else emptyList()

        return MethodContext(
            psiElement,
            text!!,
            name,
            signature,
            container,
            language,
            returnType,
            paramNames,
            includeClassContext,
            usages,
        )
    }

    private fun computeReturnType(method: RMethod): String? {
        val symbol = SymbolUtil.getSymbolByContainer(method)
        // Only a method whose container symbol is an RMethodSymbol gets a return type; any other
        // symbol, or none, yields null.
        val rMethodSymbol = symbol as? RMethodSymbol ?: return null
        // The type comes from control-flow-based inference and is returned as its presentable
        // name.
        return TypeInferenceContext.getInstance(method.project).inferControlFlowBasedReturnType(method).presentableName
    }

    private fun findUsages(project: Project, element: PsiElement): List<PsiReference> {
        // Passing true ignores the method's own use scope, so the search covers the whole allScope
        // of the project, libraries included.
        val usages = ReferencesSearch.search(element, GlobalSearchScope.allScope(project), true)
        // findAll gathers every reference first, then the RubySymbolReferenceSearch.Reference
        // results are dropped from the list.
        return usages.findAll().filter { it !is RubySymbolReferenceSearch.Reference }
    }
}

/*
 * Builds a ClassContext for a Ruby class or module element from its text, humanized qualified
 * name, methods, field declarations, presentable ancestor names and, only when requested,
 * references found by a search. Any other element yields null. getClassContext calls both private
 * helpers for each supported element, and neither helper depends on the other's result.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.context.ClassContext
import com.intellij.ml.llm.context.classbuilder.ClassContextBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule
import org.jetbrains.plugins.ruby.ruby.lang.search.RubySymbolReferenceSearch.Reference
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil

class RubyClassModuleContextBuilder : ClassContextBuilder {
    override fun getClassContext(psiElement: PsiElement, gatherUsages: Boolean): ClassContext? {
        // Classes take their name from fqnWithNesting, while modules use fqn. All other arguments
        // are built the same way for both kinds.
        return when (psiElement) {
            is RClass -> ClassContext(
                psiElement,
                psiElement.text,
                RContainerPresentationUtil.getHumanizedFQN(psiElement.fqnWithNesting),
                psiElement.methods,
                psiElement.fieldsDeclarations,
                findAncestorsNames(psiElement),
                findUsages(psiElement, gatherUsages),
            )

            is RModule -> ClassContext(
                psiElement,
                psiElement.text,
                RContainerPresentationUtil.getHumanizedFQN(psiElement.fqn),
                psiElement.methods,
                psiElement.fieldsDeclarations,
                findAncestorsNames(psiElement),
                findUsages(psiElement, gatherUsages),
            )

            else -> null
        }
    }

    private fun findAncestorsNames(classOrModule: RElementWithFQN): List<String> {
        // With no symbol for the container there is no hierarchy to walk, so the ancestor list is
        // empty rather than null.
        val parentSymbol = SymbolUtil.getSymbolByContainer(classOrModule) ?: return emptyList()

        val ancestors = SymbolHierarchy.getAncestorsCaching(parentSymbol, null)
        // Ancestors are mapped to presentable names, and any ancestor whose name comes back null
        // is dropped instead of failing the whole list.
        return ancestors.mapNotNull {
            RContainerPresentationUtil.getPresentableSymbolName(it.symbol, null)
        }
    }

    private fun findUsages(classOrModule: RElementWithFQN, gatherUsages: Boolean): List<PsiReference> {
        // When gatherUsages is false, no search runs at all and the context carries an empty usage
        // list.
        if (!gatherUsages) return emptyList()
        // allScope spans the project together with its libraries, so usages outside project
        // sources are found too.
        val searchScope = GlobalSearchScope.allScope(classOrModule.project)

        val usages = ReferencesSearch.search(classOrModule, searchScope, true)

        // All results are collected eagerly before filtering. References of
        // RubySymbolReferenceSearch's Reference type are then removed, and every other reference
        // kind is kept.
        return usages.findAll()
            .filter { it !is Reference }
    }
}

/*
 * Finds the project type declarations that a Go function or method signature refers to. Parameter
 * and result types, plus the type arguments they carry, are resolved against the declaration,
 * deduplicated, and kept only if they are in project content.
 */
package com.intellij.ml.llm.go.testGeneration

import com.goide.psi.GoFunctionOrMethodDeclaration
import com.goide.psi.GoTypeList
import com.goide.psi.GoTypeSpec
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.annotations.RequiresReadLock

object GoTestsContextProvider {

  @RequiresReadLock
  fun findRelatedTypes(declaration: GoFunctionOrMethodDeclaration): List<GoTypeSpec> {
    val signature = declaration.signature ?: return emptyList()
    val parameterTypeNames = signature.parameters.parameterDeclarationList.mapNotNull { it.type }
    val resultType = signature.resultType
    // A single result type is wrapped in a list; a missing one becomes a null entry that the safe
    // calls below skip.
    val resultTypeNames = if (resultType is GoTypeList) resultType.typeList else listOf(resultType)

    val typeNames = parameterTypeNames + resultTypeNames
    val typeNamesAll = (typeNames.flatMap { it?.typeArguments?.types ?: emptyList() } + typeNames)
    return typeNamesAll
      .mapNotNull { it?.resolve(declaration) as? GoTypeSpec }
      .toSet()
      .filter { isProjectContent(it) }
  }

  @RequiresReadLock
  private fun isProjectContent(element: PsiElement): Boolean {
    val vFile = element.containingFile.virtualFile ?: return true
    return ProjectFileIndex.getInstance(element.project).isInContent(vFile)
  }
}

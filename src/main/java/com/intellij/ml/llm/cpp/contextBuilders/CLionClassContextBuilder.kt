/*
 * Builds a class context for a C/C++ struct-like element by resolving its symbol to the
 * definition. This lets a forward declaration yield data from the full definition. Text, name,
 * members and base class names are all read from the definition element, not from the input. The
 * result is null when the input is not struct-like or when a symbol or definition cannot be found.
 */
package com.intellij.ml.llm.cpp.contextBuilders

import com.intellij.ml.llm.context.ClassContext
import com.intellij.ml.llm.context.classbuilder.ClassContextBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration
import com.jetbrains.cidr.lang.psi.OCStructLike
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol

class CLionClassContextBuilder : ClassContextBuilder {
  override fun getClassContext(psiElement: PsiElement, gatherUsages: Boolean): ClassContext? {
    if (psiElement !is OCStructLike) {
      return null
    }
    val aClass = psiElement as OCStructLike
    val symbol = aClass.symbol as OCStructSymbol? ?: return null
    val classDefinitionPsiElement = symbol.locateDefinition(aClass.project) ?: return null
    if (classDefinitionPsiElement !is OCStructLike) {
      // The assert only fires when JVM assertions are enabled; otherwise this case quietly returns
      // null.
      assert(false) { "Unexpected class definition PsiElement found $classDefinitionPsiElement" }
      return null
    }
    val classDefinitionSymbol = classDefinitionPsiElement.symbol as OCStructSymbol? ?: return null
    val classDefinitionText = classDefinitionPsiElement.text
    val classDefinitionName = classDefinitionPsiElement.name
    // Only direct children are collected, so functions nested deeper in the tree are not listed.
    val methods = PsiTreeUtil.getChildrenOfTypeAsList(classDefinitionPsiElement, OCFunctionDeclaration::class.java)
    // Declarations with no declarators are dropped; `int a, b;` stays as one entry with two
    // declarators.
    val variables = PsiTreeUtil.getChildrenOfTypeAsList(classDefinitionPsiElement, OCDeclaration::class.java).filter {
      it.declarators.isNotEmpty()
    }
    val baseClassNames = classDefinitionSymbol.getBaseCppClasses(classDefinitionPsiElement).map {
      it.name
    }
    return ClassContext(classDefinitionPsiElement, classDefinitionText, classDefinitionName, methods, variables, baseClassNames, emptyList())
  }
}

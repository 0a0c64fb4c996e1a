/*
 * Builds a method context for a C/C++ function declaration by resolving its symbol to the
 * definition. Only a definition that is an OCFunctionDefinition yields a context, so a declaration
 * whose body cannot be located returns null. Text, name, return type and parameters come from that
 * definition. The signature is computed from the input declaration's symbol.
 */
package com.intellij.ml.llm.cpp.contextBuilders

import com.intellij.ml.llm.context.MethodContext
import com.intellij.ml.llm.context.methodbuilder.MethodContextBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName

class CLionMethodContextBuilder : MethodContextBuilder {
  override fun getMethodContext(psiElement: PsiElement, includeClassContext: Boolean, gatherUsages: Boolean): MethodContext? {
    if (psiElement !is OCFunctionDeclaration) {
      return null
    }
    val project: Project = psiElement.getProject()
    val symbol = psiElement.symbol as OCSymbolWithQualifiedName? ?: return null
    val methodDefinitionPsiElement = symbol.locateDefinition(project) ?: return null
    // This reads the input element's symbol again, the same one as above; the signature below is
    // taken from it.
    val methodDefinitionSymbol = psiElement.symbol as OCSymbolWithQualifiedName? ?: return null
    if (methodDefinitionPsiElement !is OCFunctionDefinition) {
      return null
    }
    // The class is only attached when requested and the input is a member method; free functions
    // get null.
    val classContext = if (includeClassContext && psiElement is OCMethod) {
      psiElement.containingClass
    } else null
    val methodDefinitionText = methodDefinitionPsiElement.text
    val methodDefinitionName = methodDefinitionPsiElement.name
    val methodDefinitionSignature = methodDefinitionSymbol.getSignature(project)
    val methodTypeName = methodDefinitionPsiElement.returnType.name
    // A null parameter list becomes an empty list rather than null.
    val paramNames = methodDefinitionPsiElement.parameters?.map { it.name } ?: emptyList()

    // The language tag is always "c++", whatever the OC dialect of the file.
    return MethodContext(methodDefinitionPsiElement, methodDefinitionText, methodDefinitionName, methodDefinitionSignature, classContext,
                         "c++", methodTypeName, paramNames, includeClassContext, emptyList())
  }
}

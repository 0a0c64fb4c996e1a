/*
 * Asks the TypeScript service for the definition targets of a reference. It returns null when the
 * containing file has no service or no document. The element is first narrowed to an identifier,
 * then, for reference elements, to their name element.
 */
@file:JvmName("TypeScriptServiceResolveFacadeImplKt")

package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.psi.JSPsiReferenceElement
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.util.ObjectUtils

fun getServiceNavigationTargets(expression: JSPsiReferenceElement): Array<PsiElement>? {
  val service = TypeScriptService.getForFile(expression.getProject(), expression.getContainingFile().getVirtualFile())
  val document = PsiDocumentManager.getInstance(expression.getProject()).getDocument(expression.getContainingFile())
  if (document == null || service == null) return null

  // search for definitions
  var identifier = TypeScriptCompilerService.adjustIntoIdentifier(expression)
  if (identifier is JSPsiReferenceElement) {
    // coalesce falls back to the reference itself when it has no referenceNameElement.
    identifier = ObjectUtils.coalesce(identifier.referenceNameElement, identifier)
  }
  return service.getElementDefinitions(document, identifier)
}

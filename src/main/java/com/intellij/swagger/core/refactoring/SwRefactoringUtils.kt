/*
 * Refactoring helpers over YAML and JSON PSI: they map an element to the node that holds its
 * references, find typed references at the editor caret or on an element, read a YAML line's
 * indent as spaces, and test element types. Matching by reference text relies on getReferenceText.
 */
package com.intellij.swagger.core.refactoring

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.PsiReferenceUtil
import com.intellij.psi.tree.IElementType
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * For a JSON property the name element holds the references; anything else, null included, gives
 * null.
 */
fun PsiElement?.substituteReferenceHolder(): PsiElement? {
  return when (this) {
    is YAMLKeyValue, is YAMLScalar, is JsonStringLiteral -> this
    is JsonProperty -> this.nameElement
    else -> null
  }
}

/**
 * With unwrapMultiReference a multi-reference at the caret is searched for a part of class Type;
 * otherwise it is only cast, so it yields null. No editor also gives null.
 */
inline fun <reified Type : PsiReference> findReferenceOfType(dataContext: DataContext, unwrapMultiReference: Boolean = true): Type? {
  val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return null
  val reference = TargetElementUtil.findReference(editor)?.let {
    if (unwrapMultiReference) PsiReferenceUtil.findReferenceOfClass(it, Type::class.java) else it
  }

  return reference as? Type
}

/**
 * With referenceValue set, only a reference whose text equals it counts; the first match wins.
 */
inline fun <reified Type : PsiReference> findReferenceOfType(psiElement: PsiElement, referenceValue: String? = null): Type? {
  return psiElement.references.asSequence()
    .filterIsInstance<Type>()
    .filter { referenceValue == null || it.getReferenceText() == referenceValue }
    .firstOrNull()
}

/**
 * Lazy: references are filtered only as the sequence is iterated.
 */
inline fun <reified Type : PsiReference> findReferencesOfType(psiElement: PsiElement, referenceValue: String? = null): Sequence<Type> =
  psiElement.references.asSequence()
    .filterIsInstance<Type>()
    .filter { referenceValue == null || it.getReferenceText() == referenceValue }

/**
 * For element text "#/a" in quotes with range 1..4 this gives #/a without the quotes.
 */
fun PsiReference.getReferenceText(): String = rangeInElement.substring(element.text)

fun PsiElement?.getIndent(): String {
  return when (this) {
    is YAMLPsiElement -> {
      // An indent of 4 becomes four spaces; zero or less gives an empty string.
      val indent = YAMLUtil.getIndentInThisLine(this).takeIf { it > 0 } ?: return ""
      StringUtil.repeat(" ", indent)
    }
    else -> ""
  }
}

/**
 * Null is never of any type, and with no types given the result is false.
 */
fun PsiElement?.isOfType(vararg types: IElementType): Boolean {
  if (this == null) return false
  val elementType = node.elementType
  return types.any { it == elementType }
}

@file:JvmName("JSCodeDependencyCollectorKt")

package com.intellij.ml.llm.javascript.context

import com.intellij.lang.Language
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement

private const val SNIPPET_LENGTH_LIMIT: Int = 3000
private const val MAX_USAGES_LIMIT: Int = 10
private const val MAX_INHERITORS_LIMIT: Int = 5

// A leaf takes the language of its context, which carries the actual JS dialect
fun PsiElement?.jsDialectAwareLanguage(): Language? {
  // A leaf falls back to its own language when it is not a leaf or has no context.
  return (this as? LeafPsiElement)?.context?.language ?: this?.language
}

fun PsiElement?.jsDialectAwareLanguageString(): String {
  // A null receiver or a missing language gives the default "js".
  return jsDialectAwareLanguage()?.displayName ?: "js"
}

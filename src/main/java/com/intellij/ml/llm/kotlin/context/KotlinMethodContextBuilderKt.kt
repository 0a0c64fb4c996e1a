/*
 * Derives a one-line function signature by cutting a function's text at the point where its body
 * begins.
 */
@file:JvmName("KotlinMethodContextBuilderKt")

package com.intellij.ml.llm.kotlin.context

import org.jetbrains.kotlin.psi.KtNamedFunction

fun KtNamedFunction.getSignatureString(): String {
  // With no body, the whole text is kept. For example, "fun f(): Int = 1" is cut before "1" and
  // becomes "fun f(): Int =".
  val bodyStart = bodyBlockExpression?.startOffsetInParent ?: bodyExpression?.startOffsetInParent ?: textLength
  return text.substring(0, bodyStart).replace('\n', ' ').trim()
}

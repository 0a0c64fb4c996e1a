// Stand-in for the Kotlin plug-in's getDeclarationBody: the body of a function or the initializer of a property.
package org.jetbrains.kotlin.idea.refactoring.changeSignature

import org.jetbrains.kotlin.psi.KtDeclarationWithInitializer
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFunction

fun KtElement.getDeclarationBody(): KtElement? = when (this) {
  is KtFunction -> bodyExpression
  is KtDeclarationWithInitializer -> initializer
  else -> null
}

// Stand-in for the Kotlin analysis API's KtSymbol: a resolved declaration, with its source element.
package org.jetbrains.kotlin.analysis.api.symbols

import com.intellij.psi.PsiElement

interface KtSymbol {
  val psi: PsiElement?
}

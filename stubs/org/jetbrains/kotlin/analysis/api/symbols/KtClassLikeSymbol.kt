// Stand-in for the Kotlin analysis API's KtClassLikeSymbol: a resolved class, object or type alias.
package org.jetbrains.kotlin.analysis.api.symbols

import com.intellij.psi.PsiElement

interface KtClassLikeSymbol {
  val psi: PsiElement?
}

// Stand-in for the web-symbols plug-in's PsiSourcedWebSymbol: a web symbol declared by an element in the code.
package com.intellij.webSymbols

import com.intellij.psi.PsiElement

interface PsiSourcedWebSymbol : WebSymbol {
  val source: PsiElement?
}

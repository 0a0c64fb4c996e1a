package com.intellij.lang.javascript.modules

import com.intellij.psi.PsiElement

/**
 * The qualifier names that follow an imported name at its place (`a.b` after the import of `a`), and the reference to
 * replace by the imported name once the import exists; null where nothing is replaced.
 */
class JSPlaceTail(val tailToReplaceReference: PsiElement?, val strings: List<String>)

/*
 * Pairs a PSI element found by a search with its name and a numeric weight.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.psi.PsiElement

data class FoundPsiItemWithWeight(val psiElement: PsiElement, val name: String, val weight: Double)

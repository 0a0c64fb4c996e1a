/*
 * Pairs a PSI file found by a search with a numeric weight.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.psi.PsiFile

data class FoundPsiFileWithWeight(val psiFile: PsiFile, val weight: Double)

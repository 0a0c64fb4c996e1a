package com.intellij.ml.llm.smartChat.psiSummarization

import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * A base interface for providing summaries of text contents of a {@link PsiElement}.
 * This interface is intended to be used together with a {@link LanguageExtension}.
 */
interface LanguageSummaryProvider {
  /**
   * Returning null means no summary, and callers then fall back to the element's text; a non-null
   * summary longer than 4000 characters is truncated.
   */
  @RequiresReadLock
  @RequiresBackgroundThread
  fun generateSummary(psiElement: PsiElement): String?
}

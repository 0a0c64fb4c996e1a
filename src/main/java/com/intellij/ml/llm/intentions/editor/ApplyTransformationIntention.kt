package com.intellij.ml.llm.intentions.editor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.concurrency.annotations.RequiresWriteLock

/**
 * Puts a generated text into a document as a plain edit.
 */
object ApplyTransformationIntention {
  /**
   * Replaces [range] of [document] with [text] (an empty range inserts it) and commits the document.
   */
  @RequiresWriteLock
  fun updateDocument(project: Project, text: String, document: Document, range: TextRange) {
    document.replaceString(range.startOffset, range.endOffset, text)
    PsiDocumentManager.getInstance(project).commitDocument(document)
  }
}

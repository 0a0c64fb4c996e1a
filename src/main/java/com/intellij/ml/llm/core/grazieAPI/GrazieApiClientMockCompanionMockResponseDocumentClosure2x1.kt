/*
 * A function object that returns the in-memory Document for one scratch file, or null when the
 * document manager has none; getDocument needs read access.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile

internal class GrazieApiClientMockCompanionMockResponseDocumentClosure2x1(
  private val documentManager: FileDocumentManager,
  private val scratchResponseFile: VirtualFile
) : () -> Document? {
  override fun invoke(): Document? {
    return documentManager.getDocument(scratchResponseFile)
  }
}

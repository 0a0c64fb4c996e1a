/*
 * When invoked, returns the text of the Document that FileDocumentManager holds for the captured
 * file, or null when no document is available.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile

internal class GrazieApiClientMockCompanionReadScratchFileClosure2x1(
  private val file: VirtualFile
) : () -> String? {
  override fun invoke(): String? {
    val manager = FileDocumentManager.getInstance()
    return manager.getDocument(file)?.text
  }
}

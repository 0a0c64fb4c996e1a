/*
 * Captures a FileDocumentManager and a file, and when invoked returns that manager's Document for
 * the file, or null if there is none; as a plain function object it can be handed to a runner.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile

internal class GrazieApiClientMockCompanionThrowAnErrorIfConfiguredDocumentClosure(
  private val documentManager: FileDocumentManager,
  private val errorFile: VirtualFile
) : () -> Document? {
  override fun invoke(): Document? {
    return documentManager.getDocument(errorFile)
  }
}

/*
 * Writes conversion output to disk under a write lock. One helper saves any unsaved editor changes
 * of a collection file. The other writes each converted response body into a child file of a given
 * directory and reformats it.
 */
package com.intellij.httpClient.postman.converter.action

import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresWriteLock

const val HTTP_CLIENT_ENV_FILE_NAME: String = "http-client.env.json"
const val HTTP_CLIENT_PRIVATE_ENV_FILE_NAME: String = "http-client.private.env.json"

@RequiresWriteLock
fun saveFileBeforeConversion(collectionFile: VirtualFile) {
  val documentManager: FileDocumentManager = FileDocumentManager.getInstance()
  // If the document manager returns no document for the file, nothing is saved.
  documentManager.getDocument(collectionFile)?.let {
    documentManager.saveDocument(it)
  }
}

@RequiresWriteLock
internal fun saveHttpResponses(
  parent: VirtualFile,
  psiManager: PsiManager,
  project: Project,
  conversionResult: ConversionResult
) {

  val responses = conversionResult.collectionResult.responses
  if (responses.isEmpty()) {
    return
  }

  for (response in responses) {
    // Existing children are reused and overwritten, so two responses with the same name write to
    // one file and the last one wins.
    val responseFile = parent.findOrCreateChildData(null, response.name)

    VfsUtil.saveText(responseFile, response.body)
    psiManager.findFile(responseFile)?.let {
      // Reformatting is skipped when no PSI file exists for the written file, which then keeps the
      // text exactly as converted.
      ReformatCodeProcessor(project, it, null, false).run()
    }
  }
}

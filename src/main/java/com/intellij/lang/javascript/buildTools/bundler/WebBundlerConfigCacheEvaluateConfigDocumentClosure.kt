/*
 * Looks up the document for the context's file through the file document manager, returning null
 * when the manager has no document for that file.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager

internal class WebBundlerConfigCacheEvaluateConfigDocumentClosure(private val fileDocumentManager: FileDocumentManager,
                                                                  private val context: WebBundlerConfigEvaluationContext
) : () -> Document? {
  override fun invoke(): Document? {
    return fileDocumentManager.getDocument(context.file)
  }
}

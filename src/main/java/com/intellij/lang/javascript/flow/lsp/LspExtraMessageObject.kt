/*
 * Turns one related-information entry into a single extra message with no children. Its location
 * comes from the entry's own URI through toPath, not from the diagnostic's file.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.lang.javascript.flow.ExtraMessageObject
import com.intellij.lang.javascript.flow.MessageObject

import org.eclipse.lsp4j.DiagnosticRelatedInformation

class LspExtraMessageObject(relatedInformation: DiagnosticRelatedInformation) : ExtraMessageObject {

  /**
   * toPath throws if the entry's URI is not an absolute file URI.
   */
  override val messages = listOf(MessageObject(true,
                                               relatedInformation.message,
                                               relatedInformation.location.range.toLocation(toPath(relatedInformation.location.uri))))

  override val children: List<ExtraMessageObject>? = null

}

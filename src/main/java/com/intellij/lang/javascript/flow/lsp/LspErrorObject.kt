/*
 * Turns an LSP Diagnostic into the Flow ErrorObject shape. It gives one primary message located in
 * filePath, plus related information as extra messages.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.lang.javascript.flow.ErrorObject
import com.intellij.lang.javascript.flow.ExtraMessageObject
import com.intellij.lang.javascript.flow.MessageObject

import org.eclipse.lsp4j.Diagnostic

class LspErrorObject(private val filePath: String, private val diagnostic: Diagnostic) : ErrorObject {

  /**
   * LSP severity 2 is warning, 3 information and 4 hint; 1 and any other value map to "error".
   */
  override fun getErrorCategory() = when (diagnostic.severity.value) {
    2 -> "warning"
    3 -> "info"
    4 -> "suggestion"
    else -> "error"
  }

  override fun getMessages(): List<MessageObject> =
    listOf(MessageObject(true, diagnostic.message, diagnostic.range.toLocation(filePath)))

  /**
   * A null relatedInformation yields null rather than an empty list.
   */
  override fun getExtra(): List<ExtraMessageObject>? = diagnostic.relatedInformation?.map { LspExtraMessageObject(it) }

}

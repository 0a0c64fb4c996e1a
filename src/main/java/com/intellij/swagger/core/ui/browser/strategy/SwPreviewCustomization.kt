package com.intellij.swagger.core.ui.browser.strategy

import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.ui.jcef.JBCefBrowser

/**
 * The handlers one preview strategy installed: the type of the preview they make, and their removal.
 */
interface SwPreviewCustomization {
  val previewType: SwPreviewType

  fun removeFrom(textEditor: TextEditor, cefBrowser: JBCefBrowser)
}

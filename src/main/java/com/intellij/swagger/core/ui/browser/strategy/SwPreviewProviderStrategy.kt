package com.intellij.swagger.core.ui.browser.strategy

import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.jcef.JBCefBrowser

/**
 * One kind of preview (Swagger UI, Redoc, AsyncAPI): installs its handlers on the text editor and the browser.
 */
interface SwPreviewProviderStrategy {
  /**
   * Installs the preview's handlers and returns what removes them again.
   */
  fun installOn(textEditor: TextEditor, cefBrowser: JBCefBrowser, virtualFile: VirtualFile, project: Project): SwPreviewCustomization
}

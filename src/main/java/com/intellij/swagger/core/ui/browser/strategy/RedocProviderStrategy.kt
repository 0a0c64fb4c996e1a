package com.intellij.swagger.core.ui.browser.strategy

import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.utils.removeCefLifeSpanHandler
import com.intellij.swagger.core.ui.utils.setupBrowseUrlHandler
import com.intellij.ui.jcef.JBCefBrowser
import org.cef.handler.CefLifeSpanHandler

/**
 * Preview strategy for OpenAPI documents rendered with Redoc. Redoc's page has no navigation bridge to the editor, so
 * only the handler that opens the page's links in the system browser is installed.
 */
object RedocProviderStrategy : SwPreviewProviderStrategy {

  override fun installOn(textEditor: TextEditor, cefBrowser: JBCefBrowser, virtualFile: VirtualFile, project: Project): SwPreviewCustomization =
    RedocPreviewCustomization(setupBrowseUrlHandler(cefBrowser))

  private class RedocPreviewCustomization(val urlBrowseHandler: CefLifeSpanHandler) : SwPreviewCustomization {

    override val previewType: SwPreviewType = SwPreviewType.REDOC

    override fun removeFrom(textEditor: TextEditor, cefBrowser: JBCefBrowser) {
      removeCefLifeSpanHandler(cefBrowser, urlBrowseHandler)
    }
  }
}

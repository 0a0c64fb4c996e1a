/*
 * Wires an AsyncAPI preview in a JCEF browser to its text editor in both directions and returns an
 * object that can undo the wiring. installOn creates one JS query and shares it between two
 * pieces: a load handler set up with the AsyncAPI mouse-click installer, and a handler that moves
 * the editor when the preview reports a click. It also adds a caret listener that scrolls the
 * preview and a life-span handler for browsed URLs. AsyncApiPreviewCustomization keeps all four
 * registrations, and removeFrom hands each back to its matching remove call, so it needs the same
 * editor and browser that installOn received.
 */
package com.intellij.swagger.core.ui.browser.strategy

import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.utils.installAsyncapiMouseClickHandler
import com.intellij.swagger.core.ui.utils.removeCefLifeSpanHandler
import com.intellij.swagger.core.ui.utils.removeCefLoadHandler
import com.intellij.swagger.core.ui.utils.removeEditorCaretListener
import com.intellij.swagger.core.ui.utils.removeJsHandler
import com.intellij.swagger.core.ui.utils.scrollToAsyncapiEndpoint
import com.intellij.swagger.core.ui.utils.scrollToAsyncapiModel
import com.intellij.swagger.core.ui.utils.setupBrowseUrlHandler
import com.intellij.swagger.core.ui.utils.setupCefLoadHandler
import com.intellij.swagger.core.ui.utils.setupNavigationEditorCaretListener
import com.intellij.swagger.core.ui.utils.setupNavigationFromPreviewToEditor
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefJSQuery
import org.cef.handler.CefLifeSpanHandler
import org.cef.handler.CefLoadHandler

object AsyncApiProviderStrategy : SwPreviewProviderStrategy {

  override fun installOn(textEditor: TextEditor, cefBrowser: JBCefBrowser, virtualFile: VirtualFile, project: Project): SwPreviewCustomization {
    // This single query is given to both the load handler and the preview-to-editor handler, so
    // the page side and the Kotlin side talk over one channel.
    val myScrollQuery = JBCefJSQuery.create(cefBrowser)
    val scrollHandler = setupCefLoadHandler(myScrollQuery, cefBrowser, ::installAsyncapiMouseClickHandler)
    val previewToEditorNavigationHandler = setupNavigationFromPreviewToEditor(myScrollQuery, textEditor, project)

    // Caret moves reach the preview through two AsyncAPI-specific scroll functions, one for
    // endpoints and one for models.
    val editorCaretListener = setupNavigationEditorCaretListener(cefBrowser, textEditor, project, ::scrollToAsyncapiEndpoint, ::scrollToAsyncapiModel)

    val urlBrowseHandler = setupBrowseUrlHandler(cefBrowser)

    return AsyncApiPreviewCustomization(
      myScrollQuery = myScrollQuery,
      myScrollHandler = scrollHandler,
      myPreviewToEditorNavigationHandler = previewToEditorNavigationHandler,
      myEditorCaretListener = editorCaretListener,
      urlBrowseHandler = urlBrowseHandler
    )
  }

  /**
   * Keeps the exact objects that installOn registered, because each remove call below is given
   * these same instances.
   */
  private class AsyncApiPreviewCustomization(val myScrollQuery: JBCefJSQuery,
                                             val myScrollHandler: CefLoadHandler,
                                             val myPreviewToEditorNavigationHandler: (String) -> JBCefJSQuery.Response?,
                                             val myEditorCaretListener: CaretListener,
                                             val urlBrowseHandler: CefLifeSpanHandler
  ) : SwPreviewCustomization {

    override val previewType: SwPreviewType = SwPreviewType.ASYNCAPI

    /**
     * Each stored handler is passed to the remove call that matches how it was registered: load,
     * JS, caret or life-span.
     */
    override fun removeFrom(textEditor: TextEditor, cefBrowser: JBCefBrowser) {
      removeCefLoadHandler(cefBrowser, myScrollHandler)
      removeJsHandler(myScrollQuery, myPreviewToEditorNavigationHandler)
      removeEditorCaretListener(textEditor, myEditorCaretListener)
      removeCefLifeSpanHandler(cefBrowser, urlBrowseHandler)
    }
  }
}

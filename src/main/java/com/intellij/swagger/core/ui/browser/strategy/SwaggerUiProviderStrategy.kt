/*
 * Connects a Swagger UI preview in a JCEF browser with its text editor and with usage statistics,
 * and returns an object that detaches everything it attached. installOn creates two JS queries.
 * One carries preview clicks to editor navigation and the other carries execution events to a
 * statistics handler, and each has its own load handler set up with the matching installer
 * function. It also chains a SwCefCorsRequestHandler into resource requests and adds a URL
 * life-span handler. A caret listener scrolls the preview to OpenAPI endpoints and models.
 * SwaggerUiPreviewCustomization holds all seven registrations so that removeFrom can undo them for
 * the same editor and browser.
 */
package com.intellij.swagger.core.ui.browser.strategy

import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.jcefHandler.SwCefCorsRequestHandler
import com.intellij.swagger.core.ui.utils.installSwaggerUiCustomMouseClickHandler
import com.intellij.swagger.core.ui.utils.installSwaggerUiExecutionStatisticsHandler
import com.intellij.swagger.core.ui.utils.removeCefLifeSpanHandler
import com.intellij.swagger.core.ui.utils.removeCefLoadHandler
import com.intellij.swagger.core.ui.utils.removeCefRequestHandler
import com.intellij.swagger.core.ui.utils.removeEditorCaretListener
import com.intellij.swagger.core.ui.utils.removeJsHandler
import com.intellij.swagger.core.ui.utils.scrollToOpenapiEndpoint
import com.intellij.swagger.core.ui.utils.scrollToOpenapiModel
import com.intellij.swagger.core.ui.utils.setupBrowseUrlHandler
import com.intellij.swagger.core.ui.utils.setupCefLoadHandler
import com.intellij.swagger.core.ui.utils.setupNavigationEditorCaretListener
import com.intellij.swagger.core.ui.utils.setupNavigationFromPreviewToEditor
import com.intellij.swagger.core.ui.utils.setupSwaggerResourcesRequestHandlerChain
import com.intellij.swagger.core.ui.utils.setupSwaggerUiJsStatisticsHandler
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefJSQuery
import org.cef.handler.CefLifeSpanHandler
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefRequestHandler

object SwaggerUiProviderStrategy : SwPreviewProviderStrategy {

  override fun installOn(
    textEditor: TextEditor,
    cefBrowser: JBCefBrowser,
    virtualFile: VirtualFile,
    project: Project
  ): SwPreviewCustomization {
    // Scroll traffic and statistics traffic use separate queries, so each Kotlin handler receives
    // only the messages meant for it.
    val myScrollQuery = JBCefJSQuery.create(cefBrowser)
    val myStatisticsQuery = JBCefJSQuery.create(cefBrowser)

    // Both load handlers go on the same browser, and each one is kept so it can be removed on its
    // own later.
    val scrollHandler = setupCefLoadHandler(myScrollQuery, cefBrowser, ::installSwaggerUiCustomMouseClickHandler)
    val statisticsHandler = setupCefLoadHandler(myStatisticsQuery, cefBrowser, ::installSwaggerUiExecutionStatisticsHandler)

    // A new SwCefCorsRequestHandler is made on each install. removeFrom later detaches the handler
    // returned by the chain setup, not this instance.
    val cefRequestHandler = setupSwaggerResourcesRequestHandlerChain(cefBrowser, SwCefCorsRequestHandler())
    val browserLifeSpanHandler = setupBrowseUrlHandler(cefBrowser)
    val previewToEditorNavigationHandler = setupNavigationFromPreviewToEditor(myScrollQuery, textEditor, project)
    // Paired with statisticsHandler through myStatisticsQuery, the same way the navigation handler
    // above is paired with scrollHandler through myScrollQuery.
    val jsStatisticsHandler = setupSwaggerUiJsStatisticsHandler(myStatisticsQuery, project)
    val editorCaretListener = setupNavigationEditorCaretListener(cefBrowser, textEditor, project, ::scrollToOpenapiEndpoint, ::scrollToOpenapiModel)

    // The arguments are positional, and several of them share a type. Swapping the two queries or
    // the two load handlers would still compile but would make removeFrom detach the wrong
    // pairings.
    return SwaggerUiPreviewCustomization(myScrollQuery,
                                         myStatisticsQuery,
                                         scrollHandler,
                                         statisticsHandler,
                                         cefRequestHandler,
                                         previewToEditorNavigationHandler,
                                         jsStatisticsHandler,
                                         editorCaretListener,
                                         browserLifeSpanHandler)


  }

  /**
   * The two lambda fields keep the exact function values that the queries were given, so
   * removeJsHandler receives the same values when it detaches them.
   */
  private class SwaggerUiPreviewCustomization(val myScrollQuery: JBCefJSQuery,
                                              val myStatisticsQuery: JBCefJSQuery,
                                              val myScrollHandler: CefLoadHandler,
                                              val myStatisticsHandler: CefLoadHandler,
                                              val myCefRequestHandler: CefRequestHandler,
                                              val myPreviewToEditorNavigationHandler: (String) -> JBCefJSQuery.Response?,
                                              val myJsStatisticsHandler: (String?) -> JBCefJSQuery.Response,
                                              val myEditorCaretListener: CaretListener,
                                              val myLifeSpanHandler: CefLifeSpanHandler
  ) : SwPreviewCustomization {

    override val previewType: SwPreviewType = SwPreviewType.SWAGGER_UI

    /**
     * Each query is removed together with the handler it was set up with. The request handler and
     * life-span handler come out of the browser, and the caret listener comes out of the editor.
     */
    override fun removeFrom(textEditor: TextEditor, cefBrowser: JBCefBrowser) {
      removeCefLoadHandler(cefBrowser, myScrollHandler)
      removeCefLoadHandler(cefBrowser, myStatisticsHandler)
      removeJsHandler(myScrollQuery, myPreviewToEditorNavigationHandler)
      removeJsHandler(myStatisticsQuery, myJsStatisticsHandler)
      removeEditorCaretListener(textEditor, myEditorCaretListener)
      removeCefRequestHandler(cefBrowser, myCefRequestHandler)
      removeCefLifeSpanHandler(cefBrowser, myLifeSpanHandler)
    }
  }
}

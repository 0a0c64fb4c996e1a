package com.intellij.swagger.core.ui.jcefHandler

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.handler.CefResourceRequestHandler
import org.cef.handler.CefResourceRequestHandlerAdapter
import org.cef.misc.BoolRef
import org.cef.network.CefRequest

/**
 * The preview browser's request handler: before a request is sent, the first applicable handler of the chain (highest
 * priority first) changes it. Navigation itself is never cancelled.
 */
class SwaggerResourceRequestHandler(handlers: List<SwCefResourceRequestHandler>) : CefRequestHandlerAdapter() {
  private val prioritizedHandlers: List<SwCefResourceRequestHandler> = handlers.sortedByDescending { it.getPriority() }

  private val resourceHandler = object : CefResourceRequestHandlerAdapter() {
    override fun onBeforeResourceLoad(browser: CefBrowser?, frame: CefFrame?, request: CefRequest): Boolean {
      prioritizedHandlers.firstOrNull { it.isApplicable(request) }?.mutateRequest(request)
      return false
    }
  }

  override fun getResourceRequestHandler(browser: CefBrowser?, frame: CefFrame?, request: CefRequest?, isNavigation: Boolean,
                                         isDownload: Boolean, requestInitiator: String?,
                                         disableDefaultHandling: BoolRef?): CefResourceRequestHandler? {
    return resourceHandler
  }
}

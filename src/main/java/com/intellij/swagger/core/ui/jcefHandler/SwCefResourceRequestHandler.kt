package com.intellij.swagger.core.ui.jcefHandler

import org.cef.network.CefRequest

/**
 * One link of the preview browser's request handler chain: it changes the requests it applies to before they are sent.
 */
interface SwCefResourceRequestHandler {
  fun isApplicable(request: CefRequest): Boolean

  fun mutateRequest(request: CefRequest)

  /**
   * Handlers with a higher priority see a request first.
   */
  fun getPriority(): Int
}

/*
 * Watches page loads in the OAuth2 browser and turns failed loads into a PageLoadingError result.
 * It fills two deferreds of the kinds MyRequestHandler also takes. beforeBrowserAppearedResult
 * gets null when a main-frame page loaded with a displayable status, and deferredResult carries
 * the final outcome. CompletableDeferred keeps only the first value completed, so later calls
 * cannot replace an earlier result.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingResult
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.SwingUtilities
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter

internal class MyLoadingHandler(
  private val beforeBrowserAppearedResult: CompletableDeferred<BrowsingResult?>,
  private val deferredResult: CompletableDeferred<BrowsingResult>,
  private val loggingScope: LoggingScope,
  private val browserDialog: Ref.ObjectRef<DialogWrapper>,
) : CefLoadHandlerAdapter() {
  /**
   * A load error in any frame ends the flow: both deferreds get PageLoadingError unless they are
   * already completed, and the dialog is closed with the OK code, so a waiting dialogClosedWithOk
   * returns true.
   */
  override fun onLoadError(
    browser: CefBrowser,
    frame: CefFrame,
    errorCode: CefLoadHandler.ErrorCode?,
    errorText: String?,
    failedUrl: String,
  ) {
    beforeBrowserAppearedResult.complete(BrowsingResult.PageLoadingError)
    deferredResult.complete(BrowsingResult.PageLoadingError)
    loggingScope.log(AuthFlowLogEntry.Browser.PageLoadingFailed(frame.url, errorText))
    SwingUtilities.invokeLater { browserDialog.element?.close(DialogWrapper.OK_EXIT_CODE, true) }
    HttpClientOAuth2Handler.LOG.debug { "Page failed. URL: ${failedUrl}. Error: ${errorText}" }
  }

  override fun onLoadEnd(browser: CefBrowser?, frame: CefFrame, httpStatusCode: Int) {
    if (!frame.isMain) {
      HttpClientOAuth2Handler.LOG.debug { "Non-main frame loaded: ${httpStatusCode} ${frame.url}" }
      super.onLoadEnd(browser, frame, httpStatusCode)
      return
    }

    // For example, 200 or 404 mark the page as shown and are logged, 302 completes nothing and is
    // only debug-logged, and 0 means no response and is handled as a failure.
    if (httpStatusCode in 1 until 300 || httpStatusCode >= 400) {
      beforeBrowserAppearedResult.complete(null)
      loggingScope.log(AuthFlowLogEntry.Browser.PageLoaded(httpStatusCode, frame.url))
    } else if (httpStatusCode == 0) {
      beforeBrowserAppearedResult.complete(BrowsingResult.PageLoadingError)
      deferredResult.complete(BrowsingResult.PageLoadingError)
      loggingScope.log(AuthFlowLogEntry.Browser.PageLoadingFailed(frame.url))
      SwingUtilities.invokeLater { browserDialog.element?.close(DialogWrapper.OK_EXIT_CODE, true) }
    }

    HttpClientOAuth2Handler.LOG.debug { "Page loaded: Status=${httpStatusCode} URL=${frame.url}" }
  }
}

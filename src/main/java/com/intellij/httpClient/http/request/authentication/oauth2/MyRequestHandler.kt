/*
 * Inspects each navigation in the OAuth2 browser for a redirect that carries the wanted response
 * parameters. When such a redirect is found, the kept parameters complete both deferreds and the
 * dialog is closed with the OK code. Navigations that do not match are logged as PageLoading.
 * Every path returns the adapter's default decision.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry.Companion.withSecrets
import com.intellij.httpClient.http.request.authentication.ReferencedSecret
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler.BrowsingResult
import com.intellij.httpClient.http.request.authentication.parseParametersAfter
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.SwingUtilities
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.network.CefRequest

internal class MyRequestHandler(
  private val expectedRedirectUrl: String?,
  private val lookAtParametersAfter: String,
  private val parametersDefinition: Map<String, Boolean>,
  private val loggingScope: LoggingScope,
  private val deferredResult: CompletableDeferred<BrowsingResult>,
  private val beforeBrowserAppearedResult: CompletableDeferred<BrowsingResult?>,
  private val browserDialog: Ref.ObjectRef<DialogWrapper>,
) : CefRequestHandlerAdapter() {
  override fun onBeforeBrowse(
    browser1: CefBrowser,
    frame: CefFrame,
    request: CefRequest,
    user_gesture: Boolean,
    is_redirect: Boolean,
  ): Boolean {
    val redirectUrl = request.url

    HttpClientOAuth2Handler.LOG.debug {
      "redirect=${is_redirect} && type=${request.transitionType} && ${request.transitionType.isRedirect} && url=${redirectUrl}"
    }
    // A redirect counts when either CEF flag marks it. A null expectedRedirectUrl accepts any
    // redirect target; otherwise the URL must start with that prefix.
    if ((is_redirect || request.transitionType.isRedirect) && (expectedRedirectUrl == null || redirectUrl.startsWith(expectedRedirectUrl))) {
      val parameters = mutableMapOf<String, String>()
      // Only names present in parametersDefinition are kept, and a repeated name keeps its last
      // value. For example, the definition {code=true, state=false} with parsed pairs code=a,
      // foo=b, state=s gives {code=a, state=s}, and only code is attached to the log entry as a
      // secret.
      for ((name, value) in parseParametersAfter(redirectUrl, lookAtParametersAfter)) {
        if (parametersDefinition.containsKey(name)) {
          parameters[name] = value
        }
      }

      // A matching redirect with none of the wanted parameters completes nothing and is not
      // logged, so both deferreds stay open for a later navigation.
      if (parameters.isNotEmpty()) {
        loggingScope.log(
          AuthFlowLogEntry.Browser.RedirectHandled(redirectUrl).withSecrets(
            parametersDefinition
              .filterValues { it }
              .mapNotNull { (name, _) -> parameters[name]?.let { value -> ReferencedSecret(name, value) } },
          )
        )
        deferredResult.complete(BrowsingResult.ParametersAcquired(parameters))
        beforeBrowserAppearedResult.complete(BrowsingResult.ParametersAcquired(parameters))
        SwingUtilities.invokeLater { browserDialog.element?.close(DialogWrapper.OK_EXIT_CODE, true) }
      }
      return super.onBeforeBrowse(browser1, frame, request, user_gesture, is_redirect)
    }
    loggingScope.log(AuthFlowLogEntry.Browser.PageLoading(is_redirect, request.url))
    return super.onBeforeBrowse(browser1, frame, request, user_gesture, is_redirect)
  }
}

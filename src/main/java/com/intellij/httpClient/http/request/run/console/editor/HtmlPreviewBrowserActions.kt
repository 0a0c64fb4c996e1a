package com.intellij.httpClient.http.request.run.console.editor

import com.intellij.ui.jcef.JBCefBrowser

/**
 * What the preview's tab actions do with its browser: page history navigation.
 */
class HtmlPreviewBrowserActions(private val browser: JBCefBrowser) {
  fun canNavigateBack(): Boolean = browser.cefBrowser.canGoBack()

  fun navigateBack() = browser.cefBrowser.goBack()

  fun canNavigateForward(): Boolean = browser.cefBrowser.canGoForward()

  fun navigateForward() = browser.cefBrowser.goForward()
}

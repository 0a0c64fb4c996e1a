package com.intellij.httpClient.http.request.debug

/**
 * The registered request debuggers: debug actions are offered only when there is one.
 */
object HttpRequestDebuggerUtils {
  @JvmStatic
  fun isDebugEnabled(): Boolean = HttpRequestDebugger.EP_NAME.extensionList.isNotEmpty()

  @JvmStatic
  fun getAvailableDebuggerExtension(): List<HttpRequestDebugger> = HttpRequestDebugger.EP_NAME.extensionList
}

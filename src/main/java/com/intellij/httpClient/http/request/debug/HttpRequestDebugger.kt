package com.intellij.httpClient.http.request.debug

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * A debugger that requests can be run under (e.g. one that stops at the breakpoints of their
 * handler scripts); other plug-ins register them under [EP_NAME].
 */
interface HttpRequestDebugger {
  /** The id a run configuration keeps to pick this debugger. */
  val id: String

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<HttpRequestDebugger> = ExtensionPointName.create("com.intellij.httpClient.requestDebugger")
  }
}

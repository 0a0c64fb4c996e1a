// Stand-in for the web-symbols plug-in's WebSymbolApiStatus: whether a symbol is stable (since a version) or deprecated (with a message).
package com.intellij.webSymbols

sealed interface WebSymbolApiStatus {
  interface Stable : WebSymbolApiStatus {
    val since: String?

    /** Stable, since no version said. */
    companion object : Stable {
      override val since: String?
        get() = null
    }
  }

  interface Deprecated : WebSymbolApiStatus {
    val message: String?
  }
}

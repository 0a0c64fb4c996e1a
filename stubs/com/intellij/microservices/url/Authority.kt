// Stand-in for the microservices plug-in's Authority: the host (and port) part of a URL.
package com.intellij.microservices.url

sealed class Authority {
  data class Exact(val text: String) : Authority()
}

package com.intellij.javascript.debugger.console

/** Where a console link points: the message's own location, a source location, or a page opened in the browser. */
enum class LinkType {
  MESSAGE, SOURCE, BROWSER
}

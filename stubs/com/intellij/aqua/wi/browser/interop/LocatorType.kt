// Stand-in for the web-testing plug-in's LocatorType: the kind of selector that finds an element.
package com.intellij.aqua.wi.browser.interop

enum class LocatorType(val presentableName: String) {
  CSS("CSS")
}

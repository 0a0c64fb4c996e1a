// Stand-in for the web-testing plug-in's DOM element of a recorded page: its tag, attributes and text.
package com.intellij.aqua.wi.browser.interop

class DomElement(val tagName: String, val attributes: Map<String, String>, val text: String)

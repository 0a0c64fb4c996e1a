// Stand-in for the web-symbols plug-in's WebSymbolsXmlExtension: the XmlExtension of HTML with web-symbol tags and attributes.
package com.intellij.html.webSymbols

import com.intellij.xml.HtmlXmlExtension

open class WebSymbolsXmlExtension : HtmlXmlExtension() {
  companion object {
    @JvmStatic
    val instance: WebSymbolsXmlExtension = WebSymbolsXmlExtension()
  }
}

// Stand-in for the HTML plug-in's WebSymbolAttributeDescriptor: the descriptor of an HTML attribute backed by a web symbol.
package com.intellij.html.webSymbols.attributes

import com.intellij.webSymbols.WebSymbol
import com.intellij.xml.XmlAttributeDescriptor

interface WebSymbolAttributeDescriptor : XmlAttributeDescriptor {
  val symbol: WebSymbol
}

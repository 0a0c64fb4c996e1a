// Stand-in for the web-symbols plug-in's WebSymbolHtmlAttributeValue: the value an HTML attribute symbol takes, typed in the template's language.
package com.intellij.webSymbols.html

interface WebSymbolHtmlAttributeValue {
  val langType: Any?
}

/*
 * Adds Web Symbols knowledge to JSX XML handling for required attributes and namespace prefixes.
 */
package com.intellij.javascript.web.html

import com.intellij.html.webSymbols.WebSymbolsXmlExtension
import com.intellij.lang.javascript.frameworks.jsx.JSXXmlExtension
import com.intellij.psi.impl.source.xml.SchemaPrefix
import com.intellij.psi.xml.XmlTag

class WebSymbolsJSXXmlExtension : JSXXmlExtension() {
  override fun isRequiredAttributeImplicitlyPresent(tag: XmlTag?, attrName: String?): Boolean {
    // A required attribute counts as present if either source says so; the JSX base check runs
    // only when Web Symbols returns false.
    return WebSymbolsXmlExtension.instance.isRequiredAttributeImplicitlyPresent(tag, attrName)
           || (super.isRequiredAttributeImplicitlyPresent(tag, attrName))
  }

  override fun getPrefixDeclaration(context: XmlTag, namespacePrefix: String?): SchemaPrefix? {
    // Only Web Symbols is consulted, so its null is returned as is.
    return WebSymbolsXmlExtension.instance.getPrefixDeclaration(context, namespacePrefix)
  }
}

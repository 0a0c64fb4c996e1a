/*
 * Supplies no default namespaces and lets the doctype override the namespace only in web framework
 * HTML files.
 */
package com.intellij.javascript.web.html

import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlFileNSInfoProvider

class WebFrameworkHtmlNSInfoProvider : XmlFileNSInfoProvider {
  override fun getDefaultNamespaces(file: XmlFile): Array<Array<String>>? = null
  override fun overrideNamespaceFromDocType(file: XmlFile): Boolean {
    return file.fileType is WebFrameworkHtmlFileType
  }
}

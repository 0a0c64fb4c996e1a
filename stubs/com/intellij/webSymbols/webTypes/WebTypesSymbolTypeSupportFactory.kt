// Stand-in for the web-symbols plug-in's WebTypesSymbolTypeSupportFactory: the extension that resolves the types a web-types file names.
package com.intellij.webSymbols.webTypes

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webSymbols.WebSymbolTypeSupport
import com.intellij.webSymbols.webTypes.json.WebTypes

interface WebTypesSymbolTypeSupportFactory {
  fun createTypeSupport(webTypes: WebTypes, project: Project?, context: List<VirtualFile>): WebSymbolTypeSupport

  companion object {
    private val EP_NAME = ExtensionPointName<WebTypesSymbolTypeSupportFactory>("com.intellij.webSymbols.webTypes.symbolTypeSupportFactory")

    /** The type support of the first factory registered; null when none is. */
    @JvmStatic
    fun get(webTypes: WebTypes, project: Project? = null, context: List<VirtualFile> = emptyList()): WebSymbolTypeSupport? =
      EP_NAME.extensionList.firstOrNull()?.createTypeSupport(webTypes, project, context)
  }
}

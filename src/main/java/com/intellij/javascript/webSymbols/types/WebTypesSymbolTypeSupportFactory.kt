/*
 * Implements the Web Types type-support factory by building a TypeScriptSymbolTypeSupport from the
 * project, the context files and the Web Types name.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webSymbols.WebSymbolTypeSupport
import com.intellij.webSymbols.webTypes.json.WebTypes

class WebTypesSymbolTypeSupportFactory : com.intellij.webSymbols.webTypes.WebTypesSymbolTypeSupportFactory {
  override fun createTypeSupport(webTypes: WebTypes,
                                 project: Project?,
                                 context: List<VirtualFile>): WebSymbolTypeSupport {
    // Only the name is read from webTypes, and a null project is passed on as it is.
    return TypeScriptSymbolTypeSupport(project, context, webTypes.name)
  }

}

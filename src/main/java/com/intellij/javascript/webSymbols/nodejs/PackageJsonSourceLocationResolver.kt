/*
 * Turns a web-types source description into a symbol location, or null when a required field is
 * missing. A named symbol becomes a file export if its module starts with "./", and a module
 * export otherwise. A file and offset pair becomes a file offset location. Both file-based forms
 * carry the context files.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webSymbols.webTypes.WebTypesSymbol
import com.intellij.webSymbols.webTypes.json.SourceBase
import com.intellij.webSymbols.webTypes.json.SourceFileOffset
import com.intellij.webSymbols.webTypes.json.SourceSymbol

object PackageJsonSourceLocationResolver {

  fun getSymbolLocation(source: SourceBase, defaultModuleName: String, context: List<VirtualFile>): WebTypesSymbol.Location? {
    when (source) {
      is SourceSymbol -> {
        // A missing module falls back to defaultModuleName.
        val moduleName = source.module ?: defaultModuleName
        val symbolName = source.symbol
        if (symbolName != null) {
          if (moduleName.startsWith("./")) {
            return WebTypesSymbol.FileExport(moduleName, symbolName, context)
          } else {
            return WebTypesSymbol.ModuleExport(moduleName, symbolName)
          }
        }
      }
      is SourceFileOffset -> {
        val file = source.file
        val offset = source.offset
        if (file != null && offset != null) {
          return WebTypesSymbol.FileOffset(file, offset, context)
        }
      }
    }
    // Also reached when the source is neither of the two handled types.
    return null
  }
}

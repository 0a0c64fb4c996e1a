/*
 * Gives proximity for web-symbol context sources, handling only the IDE library source kind. For
 * that kind, each source name that the project's JS library mappings associate with the project
 * gets Double.MAX_VALUE. Every other kind gets an empty result.
 */
package com.intellij.javascript.webSymbols

import com.intellij.lang.javascript.library.JSLibraryManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webSymbols.context.WebSymbolsContextSourceProximityProvider

internal class JSWebSymbolIdeLibraryProvider : WebSymbolsContextSourceProximityProvider {
  override fun calculateProximity(
    project: Project,
    dir: VirtualFile,
    sourceNames: Set<String>,
    sourceKind: WebSymbolsContextSourceProximityProvider.SourceKind
  ): WebSymbolsContextSourceProximityProvider.Result {
    if (sourceKind == WebSymbolsContextSourceProximityProvider.SourceKind.IdeLibrary) {
      val libraryManager = JSLibraryManager.getInstance(project)
      // Names not associated with the project are left out of the map rather than given a low
      // value.
      return WebSymbolsContextSourceProximityProvider.Result(
        sourceNames.filter { name ->
          libraryManager.libraryMappings.isAssociatedWithProject(name)
        }
          .associateWith { Double.MAX_VALUE }
      )
    }
    return WebSymbolsContextSourceProximityProvider.Result()
  }
}

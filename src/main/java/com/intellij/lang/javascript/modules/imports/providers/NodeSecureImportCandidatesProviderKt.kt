/*
 * Narrows the default exported-elements scope for a place to files whose Node module structure
 * reports the @types/node package.
 */
@file:JvmName("NodeSecureImportCandidatesProviderKt")

package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.lang.javascript.modules.JSImportPlaceInfo
import com.intellij.psi.search.GlobalSearchScope

internal fun nodeCoreElementsScope(placeInfo: JSImportPlaceInfo): GlobalSearchScope =
  NodeTypesSearchScope(ES6ExportedCandidatesProviderBase.defaultExportedElementsScope(placeInfo), placeInfo.project)

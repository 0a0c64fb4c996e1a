/*
 * Supplies auto-import candidates for exported names found only in @types/node files. Each name is
 * wrapped in a NodeSecureImportCandidate, which is kept only if it can build a "node:" descriptor.
 * MyFactory creates one provider per import place.
 */
package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.lang.javascript.modules.JSImportPlaceInfo
import com.intellij.lang.javascript.modules.imports.JSImportCandidate
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex
import com.intellij.psi.stubs.StubIndex
import java.util.LinkedHashSet
import java.util.function.Predicate

class NodeSecureImportCandidatesProvider(placeInfo: JSImportPlaceInfo)
  : ES6ExportedCandidatesProviderBase(placeInfo, nodeCoreElementsScope(placeInfo)) {


  override fun getNames(keyFilter: Predicate<in String>): MutableSet<String> {
    val keys: MutableSet<String> = LinkedHashSet()
    // Visits every exported-name index key in the restricted scope; the callback returns true to
    // continue, and the LinkedHashSet keeps visit order while dropping duplicates.
    StubIndex.getInstance().processAllKeys(ES6ExportedNamesIndex.KEY, { k -> if (keyFilter.test(k)) keys.add(k); true }, exportedElementsScope)
    return keys
  }

  override fun createImportCandidate(name: String, element: JSElement, placeInfo: JSImportPlaceInfo): JSImportCandidate? {
    val candidate = NodeSecureImportCandidate(name, element, placeInfo.place, placeInfo.importContext)
    // Computing the descriptor here filters out names with no prefixed counterpart.
    return if (candidate.descriptor != null) candidate else null
  }

  class MyFactory : JSImportCandidatesProvider.CandidatesFactory {
    override fun createProvider(placeInfo: JSImportPlaceInfo): JSImportCandidatesProvider {
      return NodeSecureImportCandidatesProvider(placeInfo)
    }
  }
}

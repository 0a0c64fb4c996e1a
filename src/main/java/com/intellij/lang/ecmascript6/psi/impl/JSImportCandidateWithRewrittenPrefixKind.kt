/*
 * Wraps an import candidate and passes its element and name through unchanged. The descriptor it
 * returns reports an import/export prefix kind mapped through the given function.
 */
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration.ImportExportPrefixKind
import com.intellij.lang.javascript.modules.imports.JSImportCandidate
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import java.util.function.Function

class JSImportCandidateWithRewrittenPrefixKind(private val candidate: JSImportCandidate,
                                               private val rewritePrefixKind: Function<ImportExportPrefixKind, ImportExportPrefixKind>)
  : JSImportCandidate {
  override fun getElement(): PsiElement? = candidate.element

  @NlsSafe
  override fun getName(): String = candidate.name

  override fun getDescriptor(): JSImportDescriptor? {
    // A missing descriptor stays null, and the rewrite function is not called.
    val descriptor = candidate.descriptor ?: return null
    // Every other descriptor method delegates to the original. The rewrite is applied on each call
    // to the descriptor's current prefix kind.
    return object : JSImportDescriptor by descriptor {
      override fun getImportExportPrefixKind(): ImportExportPrefixKind {
        return rewritePrefixKind.apply(descriptor.importExportPrefixKind)
      }
    }
  }
}

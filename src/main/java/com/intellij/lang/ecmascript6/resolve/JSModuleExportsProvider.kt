package com.intellij.lang.ecmascript6.resolve

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import kotlin.jvm.JvmField

interface JSModuleExportsProvider {

  /**
   * Delegates to [processor.execute] passing all elements exported from the given [scope] module
   */
  fun processExports(scope: PsiElement, processor: JSModuleElementsProcessor, weak: Boolean): Boolean


  /**
   * By default a provider adds no extra scopes to search.
   */
  fun getAdditionalScopes(scope: PsiElement): Collection<PsiElement> = emptyList()

  companion object {
    // @JvmField exposes this as a plain static field for Java callers.
    @JvmField
    val EP_NAME = ExtensionPointName.create<JSModuleExportsProvider>("JavaScript.moduleExportsProvider")
  }
}

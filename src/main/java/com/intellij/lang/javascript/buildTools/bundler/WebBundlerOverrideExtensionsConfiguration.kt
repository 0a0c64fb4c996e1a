/*
 * Wraps an import path configuration so path building sees a bundler's own extension list, while
 * every other member still comes from the wrapped configuration through Kotlin interface
 * delegation.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration
import com.intellij.lang.javascript.config.JSConfig
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

/**
 * Delegates to [base] but replaces its extensions with [extensions] when that list is not empty.
 */
open class WebBundlerOverrideExtensionsConfiguration(
  val base: JSImportPathConfiguration,
  val extensions: List<String>,
) : JSImportPathConfiguration by base {
  /**
   * Each property is forwarded to base explicitly, giving the same values the delegation would.
   */
  override val config: JSConfig? get() = base.config

  override val elementToImport: PsiElement get() = base.elementToImport

  override val fileToImport: VirtualFile get() = base.fileToImport

  override val importedFileRoot: VirtualFile? get() = base.importedFileRoot

  override val placeRoot: VirtualFile? get() = base.placeRoot

  override fun extensions(): Array<String> {
    // For example, extensions listOf(".vue") yields arrayOf(".vue"), but an empty list returns
    // base.extensions(), so an unset bundler list never clears the base extensions.
    return if (extensions.isEmpty()) base.extensions() else extensions.toTypedArray()
  }
}

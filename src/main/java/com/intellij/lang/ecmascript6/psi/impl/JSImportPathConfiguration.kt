package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.lang.javascript.config.JSConfig
import com.intellij.lang.javascript.modules.JSModuleNameInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

/**
 * What an import path is built from: the place that imports, the file and element it imports, and
 * the path options that apply at the place.
 */
interface JSImportPathConfiguration {
  val place: PsiElement

  val fileToImport: VirtualFile

  val elementToImport: PsiElement

  val config: JSConfig?

  val importedName: String?

  val placeRoot: VirtualFile?

  val importedFileRoot: VirtualFile?

  fun forceExtension(): Boolean

  fun isProcessRootPaths(): Boolean

  fun useExistingImports(): Boolean

  fun usePathMappings(): Boolean

  fun relativeForSamePathMappings(): Boolean

  fun extensions(): Array<String>

  /** How the imported file's extension is written: kept where the configuration forces it, else as the code style decides. */
  val pathSettings: JSModuleNameInfo.ExtensionSettings
    get() = if (forceExtension()) JSModuleNameInfo.ExtensionSettings.FORCE_EXTENSION else JSModuleNameInfo.ExtensionSettings.DEFAULT
}

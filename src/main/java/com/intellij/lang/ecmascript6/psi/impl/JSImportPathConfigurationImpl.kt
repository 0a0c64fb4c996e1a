/*
 * Collects what an import-path computation needs for one import: where the import is written, the
 * file and element being imported, the imported name, the JS config of the importing file, and
 * code-style choices. Most values are fixed at construction. The two module roots are resolved
 * lazily on first access and then cached. Path-mapping flags and extensions are read from settings
 * on each call.
 */
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.config.JSConfig
import com.intellij.lang.javascript.config.JSConfigFactory
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.PathMappingOption
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.lang.typescript.tsconfig.TypeScriptImportsResolverProvider
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore

open class JSImportPathConfigurationImpl(
  place: PsiElement,
  elementToImport: PsiElement?,
  virtualFile: VirtualFile,
  private val myUseExistingImports: Boolean,
  importedName: String?,
) : JSImportPathConfiguration {
  override val fileToImport: VirtualFile = virtualFile

  /**
   * Reuses no existing imports and gives no explicit name, so the name comes from the file-system
   * item found for virtualFile.
   */
  constructor(place: PsiElement, virtualFile: VirtualFile) :
    this(place, PsiUtilCore.findFileSystemItem(place.project, virtualFile), virtualFile, false, null)

  override val place: PsiElement = place

  // Without an explicit element, the imported file itself is the element to import
  override val elementToImport: PsiElement = elementToImport ?: PsiUtilCore.findFileSystemItem(place.project, virtualFile)!!

  override val config = configOf(place)

  /**
   * Uses the raw constructor argument, not the file fallback above, so passing null for both the
   * element and the name leaves this null.
   */
  override val importedName: String? = getExportedName(importedName, elementToImport)

  private fun configOf(place: PsiElement): JSConfig? =
    JSConfigFactory.getConfigForPsiFile(place.containingFile)

  override fun forceExtension() =
    false

  override fun isProcessRootPaths() =
    JSCodeStyleSettings.isUseAbsolutePath(place)

  override fun useExistingImports() =
    myUseExistingImports

  /**
   * Resolved once, on first read of placeRoot.
   */
  private val myPlaceRoot by lazy {
    NodeModuleUtil.getMainModuleRoot(place)
  }

  private val myImportedModuleRoot by lazy {
    NodeModuleUtil.findMainModuleRoot(place.project, fileToImport)
  }

  override val placeRoot get() =
    myPlaceRoot

  override val importedFileRoot get() =
    myImportedModuleRoot

  /**
   * Mappings are on for every option except NEVER.
   */
  override fun usePathMappings() =
    JSCodeStyleSettings.getSettings(place).USE_PATH_MAPPING != PathMappingOption.NEVER

  /**
   * Only DIFFERENT_PATHS asks for relative paths when both files map to the same path.
   */
  override fun relativeForSamePathMappings() =
    JSCodeStyleSettings.getSettings(place).USE_PATH_MAPPING == PathMappingOption.DIFFERENT_PATHS

  override fun extensions() =
    if (DialectDetector.isTypeScript(place))
      TypeScriptImportsResolverProvider.getAllFileExtensionsWithDot()
    else JSFileReferencesUtil.getExtensionsWithPlatforms(place, JSFileReferencesUtil.IMPLICIT_EXTENSIONS)

  private fun getExportedName(importedName: String?, elementToImport: PsiElement?): String? =
    importedName ?: elementToImport?.let(ES6ImportPsiUtil::getExportedElementName)
}

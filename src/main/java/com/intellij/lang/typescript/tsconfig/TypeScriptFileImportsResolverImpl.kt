/*
 * Resolves TypeScript import paths to files. Scanning a scope walks the file-type index once per
 * configured file type. Resolving a path's last part tries loadModuleForLastPartWithModification
 * first. It calls loadModuleForLastPartDirectly only when that returns null. Whether direct
 * resolution is allowed, and the reported priority, depend on which default extension set the
 * resolver holds.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.frameworks.modules.JSPathResolution
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileImportsResolverImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor

open class TypeScriptFileImportsResolverImpl(
  project: Project,
  resolveContext: JSImportResolveContext,
  extensions: Array<String>,
  protected val fileTypes: Collection<FileType>
) : JSFileImportsResolverImpl(project, resolveContext, extensions), TypeScriptFileImportsResolver {

  open override fun getExtensionsWithDot(): Array<String> {
    return extensionsWithSuffixes
  }

  override fun processAllFilesInScope(includeScope: GlobalSearchScope, processor: Processor<in VirtualFile>) {
    // An empty scope returns at once, so the processor is never called.
    if (includeScope == GlobalSearchScope.EMPTY_SCOPE)
      return
    for (type in fileTypes) {
      // Checked before each file type, so a cancelled request stops between index scans.
      ProgressManager.checkCanceled()
      FileTypeIndex.processFiles(type, processor, includeScope)
    }
  }

  protected override fun loadModuleForLastPart(name: String,
                                               parent: VirtualFile,
                                               result: MutableList<VirtualFile>,
                                               resolveDirectory: Boolean): JSPathResolution? {
    return loadModuleForLastPartWithModification(name, parent, result)
           ?: loadModuleForLastPartDirectly(name, parent, resolveDirectory, result)
  }

  protected open override fun allowDirectResolve(name: String): Boolean {
    // Direct resolution is refused only when all of these hold: the extension set is not the
    // TypeScript default, folders are not allowed, the name ends in no default extension, and the
    // roots come from TypeScriptFileReferenceRootsProvider.
    return isDefaultResolver || resolveContext.isAllowFolders || hasSpecifiedExtension(name)
           || !(resolveContext.rootsProvider is TypeScriptFileReferenceRootsProvider)
  }

  private val isDefaultResolver: Boolean
    get() = defaultExtensions.contentEquals(TypeScriptUtil.TYPESCRIPT_EXTENSIONS)
  private val isJSDefaultResolver: Boolean
    get() = defaultExtensions.contentEquals(TypeScriptUtil.JAVASCRIPT_EXTENSIONS)
  /**
   * Plain suffix test: true when the name ends with any default extension.
   */
  private fun hasSpecifiedExtension(name: String): Boolean = defaultExtensions.firstOrNull(name::endsWith) != null

  override fun getPriority(): Int =
    when {
      isJSDefaultResolver -> 0 // low
      isDefaultResolver -> 1 // default
      else -> 2//high
    }

  companion object {
    fun convertToTypesDirectory(moduleName: String): String {
      var moduleNameForProcessing = moduleName
      val firstSlashIdx = moduleName.indexOf('/')
      val length = moduleName.length
      if (firstSlashIdx != -1) {
        var secondSlashIdx = moduleName.indexOf('/', firstSlashIdx + 1)
        if (secondSlashIdx == -1) {
          secondSlashIdx = length
        }
        val packageName = StringUtil.replace(moduleName.substring(1, secondSlashIdx), "/", "__")
        // A trailing slash right after the package part is dropped: "@scope/pkg/" gives
        // "scope__pkg".
        val postfix = if (secondSlashIdx == length - 1) "" else moduleName.substring(secondSlashIdx)
        moduleNameForProcessing = packageName + postfix
      }
      return moduleNameForProcessing
    }
  }

}

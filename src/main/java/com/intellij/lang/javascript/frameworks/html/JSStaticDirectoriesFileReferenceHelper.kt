/*
 * Lets HTML and JavaScript-dialect files in project content resolve file references against
 * directories named "static" or "public". Both getRoots overloads and findRoot turn the virtual
 * file into a PSI item and pass it to getFixedDirectories. That search walks up from the file's
 * directory. isMine decides which files this helper serves.
 */
package com.intellij.lang.javascript.frameworks.html

import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper

class JSStaticDirectoriesFileReferenceHelper : FileReferenceHelper() {

  /**
   * Delegates to the project-level lookup, so the roots do not depend on which module the host
   * file belongs to.
   */
  override fun getRoots(module: Module, hostFile: VirtualFile): Collection<PsiFileSystemItem> {
    return getRoots(module.project, hostFile)
  }

  override fun findRoot(project: Project, file: VirtualFile): PsiFileSystemItem? {
    val psiFileSystemItem = getPsiFileSystemItem(project, file) ?: return null
    // With direct set, only an ancestor named "static" or "public" counts, and the walk stops at
    // the first one, so there is at most one root; for app/public/js/a.html it is app/public.
    return getFixedDirectories(psiFileSystemItem, staticDirectories, true).firstOrNull()
  }

  /**
   * Offers no extra contexts, so resolution relies on the roots alone.
   */
  override fun getContexts(project: Project, file: VirtualFile): Collection<PsiFileSystemItem> = emptyList()

  private fun getRoots(project: Project, file: VirtualFile): Collection<PsiFileSystemItem> {
    val psiFileSystemItem = getPsiFileSystemItem(project, file) ?: return emptyList()
    return getFixedDirectories(psiFileSystemItem, staticDirectories)
  }

  override fun isMine(project: Project, contextFile: VirtualFile, referencedFile: VirtualFile): Boolean = isMine(project, contextFile)
  /**
   * Files outside project content return false, as do files whose type is not language-based.
   */
  override fun isMine(project: Project, file: VirtualFile): Boolean {
    if (ProjectRootManager.getInstance(project).fileIndex.isInContent(file)) {
      val type = file.fileType as? LanguageFileType ?: return false
      return type.language is HTMLLanguage || type.language is JSLanguageDialect
    }
    return false
  }
}

/*
 * Builds the directory context from which an import path's segments are resolved. The alternative
 * resolver yields a resolution chain, and the parent directory of the chain's first entry becomes
 * the base PSI item. That item is returned either directly or wrapped in a ResolutionPathItem at
 * index -1, which walks the chain.
 */
package com.intellij.lang.javascript.frameworks.modules.langs

import com.intellij.lang.javascript.frameworks.modules.JSPathResolution
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceAltResolver
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileReferenceContext
import com.intellij.lang.javascript.frameworks.modules.resolver.JSParsedPathElement
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper

fun getSyntheticResolveContext(
  host: PsiElement,
  context: JSFileReferenceContext,
  elements: Array<JSParsedPathElement>,
  actualPath: String,
  hasTilde: Boolean
): PsiFileSystemItem? {
  val resolution: JSPathResolution = JSDefaultFileReferenceAltResolver(host, context, actualPath).altResolve()
  if (resolution.size() == 0) return null

  val project = host.project
  val parent = (resolution.chain[0] as VirtualFile?)?.parent ?: return null
  val fileSystemItem: PsiFileSystemItem = FileReferenceHelper.getPsiFileSystemItem(PsiManager.getInstance(project), parent) ?: return null

  // The real directory is enough only when the path was not remapped, starts case-sensitively with
  // the first parsed segment's text and has no tilde prefix.
  if (!resolution.isRemapped && actualPath.startsWith(elements[0].text, ignoreCase = false) && !hasTilde) return fileSystemItem

  return ResolutionPathItem(project, hasTilde, resolution, elements, -1, fileSystemItem)
}

/*
 * Represents one step of a resolved import path as a synthetic file-system item, so that segments
 * can be navigated even when they map to remapped locations. Index -1 stands for the base
 * directory and delegates to the wrapped context, while index i stands for paths[i] and
 * resolution.chain[i]. processChildren links the steps by offering the next index as a child, and
 * getRelativePath rebuilds module-style text when a reference is rebound to a chain target.
 */
package com.intellij.lang.javascript.frameworks.modules.langs

import com.intellij.lang.javascript.frameworks.modules.JSPathResolution
import com.intellij.lang.javascript.frameworks.modules.JSReferencePathUpdater
import com.intellij.lang.javascript.frameworks.modules.resolver.JSParsedPathElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.SyntheticFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceResolver
import com.intellij.psi.search.PsiElementProcessor

class ResolutionPathItem(
  project: Project,
  val hasTilde: Boolean,
  val resolution: JSPathResolution,
  val paths: Array<JSParsedPathElement>,
  val index: Int,
  val context: PsiFileSystemItem
) : SyntheticFileSystemItem(project), FileReferenceResolver {

  override fun getParent(): PsiFileSystemItem? {
    return if (index < 0) context.parent else context
  }

  override fun getName(): String {
    return if (index < 0) context.name else paths[index].text
  }

  override fun getVirtualFile(): VirtualFile? {
    return if (index < 0) context.virtualFile else resolution.chain[index] as VirtualFile?
  }

  /**
   * With no virtual file, as when the chain entry is null, the item counts as a directory.
   */
  override fun isDirectory(): Boolean {
    return virtualFile?.isDirectory ?: true
  }

  /**
   * From index -1 the candidate child is index 0. A child step is offered only when the chain
   * reaches that index, its path text is non-empty and its chain entry is non-null, and then it is
   * the sole child.
   */
  override fun processChildren(processor: PsiElementProcessor<in PsiFileSystemItem>): Boolean {
    val newIndex = index + 1
    if (resolution.size() > newIndex && paths[newIndex].text.length > 0 && resolution.chain[newIndex] != null) {
      return processor.execute(ResolutionPathItem(project, hasTilde, resolution, paths, newIndex, this))
    }

    // A step whose own chain entry is null has nothing further to list.
    if (index >= 0 && resolution.chain[index] == null) return true

    // Otherwise the real children of the backing file, if one exists, are listed.
    val file = virtualFile
    if (file != null) {
      val curr = FileReferenceHelper.getPsiFileSystemItem(PsiManager.getInstance(project), file)
      if (curr != null) {
        return curr.processChildren(processor)
      }
    }

    return true
  }

  /**
   * These items resolve no names themselves, and navigation goes through processChildren instead.
   */
  override fun resolveFileReference(reference: FileReference, name: String): PsiFileSystemItem? = null

  override fun getVariants(reference: FileReference): Collection<Any> {
    // just disable native FileReferenceResolver completion for the synthetic items
    return listOf()
  }

  /**
   * Rebinding to a file in the chain yields the module-bind name, prefixed with a tilde when the
   * original path had one. Any other target falls back to the default relative path.
   */
  public override fun getRelativePath(reference: FileReference, contextFile: VirtualFile, newElement: PsiElement): String? {
    if (newElement is PsiFileSystemItem && resolution.chain.contains((newElement as PsiFileSystemItem).virtualFile)) {
      val nameForModuleBind = JSReferencePathUpdater.getNameForModuleBind(newElement, reference)
      if (nameForModuleBind != null) return prefix() + nameForModuleBind
    }
    return super.getRelativePath(reference, contextFile, newElement)
  }

  private fun prefix(): String {
    return if (hasTilde) "~" else ""
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as ResolutionPathItem
    if (hasTilde != other.hasTilde) return false
    if (resolution != other.resolution) return false
    // Arrays are compared by content because array equality is identity-based, and hashCode uses
    // contentHashCode to match.
    if (!paths.contentEquals(other.paths)) return false
    if (index != other.index) return false
    if (context != other.context) return false
    return true
  }

  override fun hashCode(): Int {
    var result = hasTilde.hashCode()
    result = 31 * result + resolution.hashCode()
    result = 31 * result + paths.contentHashCode()
    result = 31 * result + index
    result = 31 * result + context.hashCode()
    return result
  }
}

/*
 * Adds "./" and "../" lookup items, each joined to the given separator, to the completion variants
 * of the first segment of a file path. Items are added for each context folder and for that
 * folder's parent. Subclasses can use isCurrentOrParentFolderLink to tell these added items from
 * ordinary file variants.
 */
package com.intellij.httpClient.http.request.environment.reference

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileInfoManager
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference

/**
 * A file reference that, as the first segment of a relative path, also offers the current folder
 * (`./`) and the parent folder (`../`) of its context among its completion variants.
 */
open class FileReferenceWithFolderAndParentFolderVariants(
  original: FileReference,
  private val separator: String,
  private val withFolderVariants: Boolean,
) : FileReference(original.fileReferenceSet, original.rangeInElement, original.index, original.text) {

  override fun getVariants(): Array<Any> {
    val variants = super.getVariants().toMutableList()
    if (withFolderVariants && index == 0) {
      for (context in contexts) {
        variants.add(FileInfoManager.getFileLookupItem(context, CURRENT_FOLDER + separator, context.getIcon(0)))
        // A context with no virtual file, or with no parent folder, gets only the current-folder
        // item.
        val parent = context.virtualFile?.parent ?: continue
        val parentItem = fileReferenceSet.toFileSystemItems(parent).firstOrNull() ?: continue
        variants.add(FileInfoManager.getFileLookupItem(parentItem, PARENT_FOLDER + separator, parentItem.getIcon(0)))
      }
    }
    return variants.toTypedArray()
  }

  /**
   * Both the lookup string and a file system item object must match, so a plain string lookup "./"
   * is not counted.
   */
  protected fun isCurrentOrParentFolderLink(element: LookupElement): Boolean {
    return element.getObject() is PsiFileSystemItem &&
           (element.lookupString == CURRENT_FOLDER + separator || element.lookupString == PARENT_FOLDER + separator)
  }

  private companion object {
    const val CURRENT_FOLDER = "."
    const val PARENT_FOLDER = ".."
  }
}

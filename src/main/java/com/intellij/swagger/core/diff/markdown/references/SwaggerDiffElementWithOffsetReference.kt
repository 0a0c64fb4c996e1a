package com.intellij.swagger.core.diff.markdown.references

import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReferenceBase
import java.io.File

internal class SwaggerDiffElementWithOffsetReference(psiElement: PsiElement) :
  PsiReferenceBase<PsiElement>(psiElement) {

  override fun resolve(): PsiElement? {
    val elementText = element.text
    val matchEntire = REFERENCE_SCHEMA.matchEntire(elementText) ?: return null
    if (matchEntire.groupValues.size < OFFSET_GROUP) {
      return null
    }
    val relativeFilePath = matchEntire.groupValues[FILE_PATH_GROUP]
    // A digit run too large for an Int yields null.
    val offset = matchEntire.groupValues[OFFSET_GROUP].toIntOrNull() ?: return null

    // Content roots are tried in order. findElementAt returns the leaf at that character offset,
    // or null when the offset is outside the file.
    return ProjectRootManager.getInstance(element.project).contentRoots
      .asSequence()
      .mapNotNull { root: VirtualFile -> VfsUtil.findFileByIoFile(File(root.path, relativeFilePath), false) }
      .firstOrNull { it.exists() }
      ?.let { file -> PsiManager.getInstance(element.project).findFile(file) }
      ?.findElementAt(offset)
  }

  companion object {
    private val REFERENCE_SCHEMA = "source://(.+):(\\d+)".toRegex()
    private const val FILE_PATH_GROUP = 1
    private const val OFFSET_GROUP = 2
  }
}

package com.intellij.swagger.core.reference.definitions

import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.traverser.SpecificationTraverserFactory

/**
 * Resolves the `$ref` value this element holds ("#/definitions/Pet", "common.yaml#/components/schemas/Pet",
 * "pet.yaml") to the element it names.
 */
fun PsiElement.resolveDefinition(): PsiElement? = resolveDefinition(this, ElementManipulators.getValueTextRange(this))

/**
 * Resolves the reference written in [rangeInElement] of [element]: the file part (relative to the
 * element's file; none means the same file), then the JSON pointer after `#` key by key. Null when
 * the file or a key is missing.
 */
fun resolveDefinition(element: PsiElement, rangeInElement: TextRange): PsiElement? {
  val text = element.text ?: return null
  if (rangeInElement.endOffset > text.length) return null
  val reference = rangeInElement.substring(text).trim()
  val filePart = reference.substringBefore('#')
  val pointer = reference.substringAfter('#', "")

  val sourceFile = element.containingFile?.originalFile ?: return null
  val targetFile: PsiFile = if (filePart.isEmpty()) sourceFile else findRelativeFile(sourceFile, filePart) ?: return null
  val traverser = SpecificationTraverserFactory.getTraverserFor(targetFile.fileType) ?: return null
  val path = pointer.split('/').filter { it.isNotEmpty() }.map { it.replace("~1", "/").replace("~0", "~") }
  return if (path.isEmpty()) targetFile else traverser.findByPath(targetFile, *path.toTypedArray())
}

private fun findRelativeFile(sourceFile: PsiFile, relativePath: String): PsiFile? {
  val directory = sourceFile.viewProvider.virtualFile.parent ?: return null
  val targetVirtualFile = directory.findFileByRelativePath(relativePath) ?: return null
  return PsiManager.getInstance(sourceFile.project).findFile(targetVirtualFile)
}

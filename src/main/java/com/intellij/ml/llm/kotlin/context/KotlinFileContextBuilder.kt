/*
 * Builds a FileContext for a Kotlin PSI file from its name, path, package directive, imports,
 * classes or objects, and named functions, all read from the file's direct children.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.context.FileContext
import com.intellij.ml.llm.context.filebuilder.FileContextBuilder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.childrenOfType
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtImportList
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtPackageDirective

@Suppress("UnstableApiUsage")
class KotlinFileContextBuilder : FileContextBuilder {
  /**
   * Classes and functions nested inside other declarations are not included, because
   * childrenOfType looks one level deep.
   */
  override fun getFileContext(psiFile: PsiFile): FileContext {
    val name = psiFile.name
    val path = psiFile.virtualFile.path
    // childrenOfType only scans direct children, so this is the whole directive text, such as
    // "package a.b", or null when there is no directive child.
    val packageName = psiFile.childrenOfType<KtPackageDirective>().firstOrNull()?.text
    // Every import list child contributes its import directives, and they are flattened into one
    // list.
    val importList = psiFile.childrenOfType<KtImportList>().flatMap { it.imports }
    return FileContext(
      psiFile, name, path, packageName, importList,
      psiFile.childrenOfType<KtClassOrObject>(),
      psiFile.childrenOfType<KtNamedFunction>(),
    )
  }
}

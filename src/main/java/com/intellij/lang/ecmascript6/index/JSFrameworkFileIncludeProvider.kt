/*
 * Provides a base include provider bound to one language file type. It names itself by that
 * language's id, accepts only files of that type, and registers that type for indexing. Subclasses
 * gather their import declarations and pass them to createFileIncludeInfos, which turns each
 * module specifier into include info through ES6FileIncludeProvider.
 */
package com.intellij.lang.ecmascript6.index

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.include.FileIncludeInfo
import com.intellij.psi.impl.include.FileIncludeProvider
import com.intellij.util.Consumer

abstract class JSFrameworkFileIncludeProvider(private val fileType: LanguageFileType)
  : FileIncludeProvider() {

  final override fun getId() = fileType.language.id

  final override fun acceptFile(file: VirtualFile): Boolean {
    return FileTypeRegistry.getInstance().isFileOfType(file, fileType)
  }

  /**
   * The project argument is ignored, so acceptance depends only on the file type check.
   */
  final override fun acceptFile(file: VirtualFile, project: Project?) : Boolean {
    return acceptFile(file)
  }

  final override fun registerFileTypesUsedForIndexing(fileTypeSink: Consumer<in FileType>) {
    fileTypeSink.consume(fileType)
  }

  protected fun createFileIncludeInfos(importDeclarations: List<ES6ImportDeclaration>) : Array<FileIncludeInfo?> {
    val destination: List<String?> = importDeclarations.map {
      // Prefers the import's module text; otherwise it takes the from-clause reference text and
      // strips its quotes, so 'lib' becomes lib. A declaration with neither yields null.
      it.importModuleText ?: it.fromClause?.referenceText?.let { it -> StringUtil.unquoteString(it) }
    }
    // Nulls are dropped and duplicates are merged, so two imports of ./a give a single include
    // entry.
    val result = destination.filterNotNull().toSet()
    return ES6FileIncludeProvider.buildFileIncludeInfo(result)
  }
}

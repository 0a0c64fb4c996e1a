package com.intellij.indexing.shared.platform.impl

import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.psi.tree.IFileElementType

/**
 * The stub trees of shared indexes: which file element type (and so which stub tree) files of a type have.
 */
object StubSharedIndexExtension {
  fun getFileElementType(fileType: FileType): IFileElementType? {
    val language = (fileType as? LanguageFileType)?.language ?: return null
    return LanguageParserDefinitions.INSTANCE.forLanguage(language)?.fileNodeType
  }
}

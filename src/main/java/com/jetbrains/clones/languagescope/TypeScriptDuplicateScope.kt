package com.jetbrains.clones.languagescope

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.openapi.vfs.VirtualFile

/**
 * Only files of TypeScript file types are accepted as duplicates.
 */
internal class TypeScriptDuplicateScope : JSBaseDuplicateScope("TypeScript") {
  /**
   * Mirrors the JavaScript scope's filter, so JavaScript and TypeScript clones never pair with
   * each other.
   */
  override fun isDuplicateFileAcceptable(file: VirtualFile): Boolean {
    val fileType = file.fileType
    return fileType in TypeScriptUtil.TYPESCRIPT_FILE_TYPES
  }
}

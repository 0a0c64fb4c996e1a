/*
 * Keeps a JavaScript clone's duplicates only when they come from files that are not TypeScript
 * types.
 */
package com.jetbrains.clones.languagescope

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.openapi.vfs.VirtualFile

internal class JSDuplicateScope : JSBaseDuplicateScope("JavaScript") {
  override fun isDuplicateFileAcceptable(file: VirtualFile) =
    file.fileType !in TypeScriptUtil.TYPESCRIPT_FILE_TYPES
}

/*
 * Predicate that is true for each evaluation context whose file equals the given file, whatever
 * its working directory or bundler.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.vfs.VirtualFile

internal class WebBundlerConfigCacheRemoveClosure(private val file: VirtualFile) : (WebBundlerConfigEvaluationContext) -> Boolean {
  override fun invoke(it: WebBundlerConfigEvaluationContext): Boolean {
    return it.file == file
  }
}

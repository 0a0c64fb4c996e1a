/*
 * Renders a repository root as its virtual file path.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.openapi.vfs.VirtualFile

internal object RootPathFormatter : (VirtualFile) -> CharSequence {
  override fun invoke(file: VirtualFile): CharSequence = file.path
}

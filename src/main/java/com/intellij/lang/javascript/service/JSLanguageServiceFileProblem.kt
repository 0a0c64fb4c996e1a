/*
 * Wraps one JSAnnotationError from a language service as a Problems view entry for a single file.
 * The text, line, column and tooltip come from the error, and the icon is always the error-level
 * icon. Equality and hashing use only the error and the file.
 */
package com.intellij.lang.javascript.service

import com.intellij.analysis.problemsView.FileProblem
import com.intellij.analysis.problemsView.HighlightingDuplicateProblem
import com.intellij.analysis.problemsView.ProblemsProvider
import com.intellij.codeHighlighting.HighlightDisplayLevel
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.openapi.vfs.VirtualFile

import java.util.Objects

import javax.swing.Icon

class JSLanguageServiceFileProblem(private val myProvider: JSLanguageServiceProjectErrors<*>, private val myError: JSAnnotationError, private val vFile: VirtualFile) :
  FileProblem, HighlightingDuplicateProblem {

  override fun getFile(): VirtualFile {
    return vFile
  }

  override fun getProvider(): ProblemsProvider {
    // The provider must also implement ProblemsProvider, or this cast throws ClassCastException.
    return myProvider as ProblemsProvider
  }

  override fun getText(): String {
    return myError.description
  }

  override fun getLine(): Int {
    return myError.line
  }

  override fun getColumn(): Int {
    return myError.column
  }

  /**
   * No separate description is given, because the error's description already serves as the text.
   */
  override fun getDescription(): String? {
     return null
  }

  override fun getIcon(): Icon {
    return HighlightDisplayLevel.ERROR.icon
  }

  fun getTooltipText(): String? = myError.tooltipText

  /**
   * Two problems are equal when they wrap equal errors for the same file, and the provider plays
   * no part in this. hashCode hashes the same two values, so the two stay consistent.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as JSLanguageServiceFileProblem

    return myError == other.myError && file == other.file
  }

  override fun hashCode(): Int {
    return Objects.hash(myError, file)
  }
}

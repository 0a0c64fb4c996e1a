/*
 * Resolves paths under the plugin's bundled helpers directory. Misses are reported either as
 * IOException or as ExecutionException with a localized message. getFileRelativeToHelpersDir does
 * the lookup, the two resolve methods wrap it, and getBundledHelpersDir exposes the root directory
 * itself.
 */
package com.intellij.javascript

import com.intellij.execution.ExecutionException
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.psi.util.JSPluginPathManager
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path

object HelperFilesLocator {
  private fun findBundledHelpersDir(): Path {
    return JSPluginPathManager.getPluginResourceOrSource(HelperFilesLocator::class.java, "helpers", "JavaScriptLanguage/src").toPath()
  }

  @Throws(IOException::class)
  @JvmStatic
  fun getFileRelativeToHelpersDir(relativePath: String): File {
    val helpersDir = findBundledHelpersDir()
    val systemDependentRelativePath = FileUtil.toSystemDependentName(relativePath)
    // Separators are converted to the platform form before resolving, and normalize collapses "."
    // and ".." segments, so "a/../b" becomes helpersDir/b.
    val file = helpersDir.resolve(systemDependentRelativePath).normalize()
    // Existence is the only check made, so a directory counts as found just like a file.
    if (Files.exists(file)) {
      return file.toFile()
    }
    else {
      throw IOException("Cannot find $relativePath, no such file or directory ${file.toFile()}")
    }
  }

  @Throws(ExecutionException::class)
  @JvmStatic
  fun resolvePathOrThrowExecutionExecution(relativePath: String): Path {
    try {
      return getFileRelativeToHelpersDir(relativePath).toPath()
    }
    catch (e: Exception) {
      // Only lookup failures become ExecutionException: a missing file, or a string that cannot
      // form a path. Any other exception is rethrown unchanged.
      if (e is IOException || e is InvalidPathException) {
        throw ExecutionException(JavaScriptBundle.message("dialog.message.cannot.find.file", relativePath), e)
      }
      else {
        throw e
      }
    }
  }

  @Throws(ExecutionException::class)
  @JvmStatic
  fun resolvePathForExecution(relativePath: String): String {
    return try {
      getFileRelativeToHelpersDir(relativePath).absolutePath
    }
    catch (e: IOException) {
      throw ExecutionException(JavaScriptBundle.message("dialog.message.cannot.find.file", relativePath), e)
    }
  }

  @Deprecated("Use resolvePathOrThrowExecutionExecution(\".\") instead",
              ReplaceWith("resolvePathOrThrowExecutionExecution()",
                          "com.intellij.javascript.HelperFilesLocator.resolvePathOrThrowExecutionExecution"))
  @JvmStatic
  fun getBundledHelpersDir(): File {
    return findBundledHelpersDir().toFile()
  }
}

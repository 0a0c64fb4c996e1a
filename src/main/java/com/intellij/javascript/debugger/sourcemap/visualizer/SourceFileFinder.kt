package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.Url

/**
 * Finds the file that holds a source named in a source map.
 */
interface SourceFileFinder {
  fun find(source: Url): VirtualFile?
}

/**
 * The file a source url points at: by path for file urls, else through the file system of its scheme; null when
 * there is none.
 */
fun getSourceFile(source: Url): VirtualFile? {
  val scheme = source.scheme
  return if (scheme == null || scheme == "file") LocalFileSystem.getInstance().findFileByPath(source.path)
  else VirtualFileManager.getInstance().findFileByUrl(source.toExternalForm())
}

@JvmName("getSourceFileOf")
fun Url.getSourceFile(): VirtualFile? = getSourceFile(this)


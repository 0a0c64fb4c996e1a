/*
 * Resolves script URLs to virtual files and file types. createVmFile keeps one SourceContentFile
 * per source index in the script's user data and creates each one at most once under a lock on
 * that map. getFileType and findRemoteFile try the more specific lookups first and fall back step
 * by step.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.lang.javascript.index.JavaScriptIndex
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.Url
import com.jetbrains.javascript.debugger.FileUrlMapper
import it.unimi.dsi.fastutil.ints.Int2ObjectMap
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.isSpecial

private val SOURCE_CONTENT_KEY = Key.create<Int2ObjectMap<VirtualFile>>("actual source content")

fun createVmFile(url: Url, script: UserDataHolder, normalizedSource: String, sourceIndex: Int): VirtualFile {
  var map = SOURCE_CONTENT_KEY.get(script)
  if (map == null) {
    map = Int2ObjectOpenHashMap<VirtualFile>()
    SOURCE_CONTENT_KEY.set(script, map)
  }

  // The lock makes concurrent callers asking for the same index get the same file.
  return synchronized(map) {
    map.get(sourceIndex) ?:
      SourceContentFile(url, normalizedSource).apply {
        // Marks the content file so no stub is created for it.
        putUserData(JavaScriptIndex.SKIP_STUB_CREATION, true)
        map.put(sourceIndex, this)
      }
  }
}

fun getFileType(url: Url): FileType {
  // Lookup by file name first, then each FileUrlMapper extension in order; JavaScript is the
  // fallback when none of them knows the type.
  var fileType = FileTypeRegistry.getInstance().getFileTypeByFileName(url.path)
  if (fileType != FileTypes.UNKNOWN) {
    return fileType
  }

  for (fileUrlMapper in FileUrlMapper.EP_NAME.extensions) {
    fileType = fileUrlMapper.getFileType(url)
    if (fileType != null && fileType != FileTypes.UNKNOWN) {
      return fileType
    }
  }

  return JavaScriptFileType.INSTANCE
}

fun findRemoteFile(script: Script, url: Url): VirtualFile? {
  var file: VirtualFile? = null
  // A file on local disk wins over every other lookup.
  if (url.isInLocalFileSystem) {
    file = LocalFileSystem.getInstance().findFileByPath(url.path)
  }

  if (file != null) {
    return file
  }

  if (url.scheme == "http" || url.scheme == "https") {
    return VirtualFileManager.getInstance().findFileByUrl(url.toExternalForm())
  }
  else {
    return when {
      // Reference comparison: only the script's own URL object maps to its VM file.
      url === script.url -> getVmFile(script)
      // Special URLs that are not the script's own yield null.
      !isSpecial(url) -> VirtualFileManager.getInstance().findFileByUrl(url.toExternalForm())
      else -> file
    }
  }
}

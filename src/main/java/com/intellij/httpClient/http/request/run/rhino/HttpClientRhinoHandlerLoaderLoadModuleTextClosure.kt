/*
 * Reads a module file's whole text through the VFS, at the moment the closure is invoked rather
 * than when it is created.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

internal class HttpClientRhinoHandlerLoaderLoadModuleTextClosure(private val moduleFile: VirtualFile) : () -> String {
  override fun invoke(): String = VfsUtilCore.loadText(moduleFile)
}

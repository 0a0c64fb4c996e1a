package com.intellij.httpClient.http.request.run.rhino

import com.intellij.openapi.vfs.VirtualFile

/**
 * The module as named, relative to the importing file's folder.
 */
internal class HttpClientRhinoHandlerLoaderResolvePathDefaultPathClosure(private val parentPath: VirtualFile, private val moduleName: String) : () -> VirtualFile? {
  override fun invoke(): VirtualFile? = parentPath.findFileByRelativePath(moduleName)
}

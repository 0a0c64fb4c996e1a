package com.intellij.httpClient.http.request.run.rhino

import com.intellij.openapi.vfs.VirtualFile

/**
 * The module named without extension, as a `.js` file.
 */
internal class HttpClientRhinoHandlerLoaderResolvePathWithExtensionClosure(private val parentPath: VirtualFile, private val moduleName: String) : () -> VirtualFile? {
  override fun invoke(): VirtualFile? = parentPath.findFileByRelativePath("$moduleName.js")
}

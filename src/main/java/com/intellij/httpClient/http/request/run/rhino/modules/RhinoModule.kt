/*
 * Holds a module's file, its Rhino script and the exports found in its source. It also keeps a
 * mutable list of dependencies, which starts empty.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

import com.intellij.openapi.vfs.VirtualFile
import org.mozilla.javascript.Script

internal data class RhinoModule internal constructor(val moduleFile: VirtualFile, val script: Script, val exports: List<ExportDescriptor>) {
  val dependencies = mutableListOf<RhinoModuleDependency>()
}

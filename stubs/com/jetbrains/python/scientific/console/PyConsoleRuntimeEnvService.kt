// Stand-in for the Python plug-in's PyConsoleRuntimeEnvService: the global variables of the Python console a file runs in; no console runs here.
package com.jetbrains.python.scientific.console

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
class PyConsoleRuntimeEnvService(private val project: Project) {
  /** The console's global variables as debugger tree nodes; null while no console runs. */
  fun getGlobalPythonVariables(file: VirtualFile, project: Project): List<Any>? = null
}

// Stand-in for the Jupyter plug-in's JupyterRuntimeEnvService: the variables of a notebook's running kernel; no kernel runs here.
package org.jetbrains.plugins.notebooks.jupyter.editor.completion

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile

@Service(Service.Level.PROJECT)
class JupyterRuntimeEnvService(private val project: Project) {
  /** The kernel's variables; null while no kernel runs for the notebook. */
  fun getXValueChildrenList(file: BackedNotebookVirtualFile): XValueChildrenList? = null
}

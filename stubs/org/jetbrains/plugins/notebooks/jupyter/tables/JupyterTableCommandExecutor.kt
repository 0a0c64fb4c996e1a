// Stand-in for the Jupyter plug-in's JupyterTableCommandExecutor: runs table commands in a notebook's kernel; no kernel runs here.
package org.jetbrains.plugins.notebooks.jupyter.tables

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor

class JupyterTableCommandExecutor(
  project: Project,
  private val file: BackedNotebookVirtualFile,
  cellId: Any?,
  editor: Editor,
  output: Any?,
) : DSTableCommandExecutor {
  override fun execute(command: String): String = throw IllegalStateException("No Jupyter kernel is running for ${file.file.name}")
}

package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Opens the local file of the selected script when the debugger finds one, else its source as the VM has it.
 */
internal class OpenActualScriptSourceAction(treeComponent: SourcesTreeComponent) :
  ScriptTreeActionBase(treeComponent, JSDebuggerBundle.message("js.scripts.open.actual.source.action")) {
  override fun isApplicable(info: FileInfo): Boolean = info.isFile && info.scripts.isNotEmpty()

  override fun perform(node: FileNode, context: DataContext) {
    val script = node.fileInfo.scripts.firstOrNull() ?: return
    treeComponent.debugProcess.debuggerViewSupport.getFileByUrlOrVmSource(script, true).onSuccess(object : ConsumerOnEdt<VirtualFile>(project) {
      override fun consume(project: Project, file: VirtualFile) {
        OpenFileDescriptor(project, file).navigate(true)
      }
    })
  }
}
